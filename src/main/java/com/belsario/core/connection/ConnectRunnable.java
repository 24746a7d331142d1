package com.belsario.core.connection;

/**
 * The pool variant's request: the result reaches taskexecute through the owner's ResultHandler.
 */
class ConnectRunnable implements Runnable {
	final SoapConnector owner;

	ConnectRunnable(SoapConnector owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.getWebServiveData(owner.mContext, owner.mStrNameSpace,
				owner.mStrMethodName, owner.mStrServiceUrl, owner.mListParams);
	}
}
