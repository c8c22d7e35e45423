package com.jalravo.utils;

/**
 * Base class to handle Tasks.
 */
abstract class BaseTask implements Runnable {
}
