package com.belsario.core.data;

/**
 * The base of the app's service classes.
 */
public abstract class BaseService {
}
