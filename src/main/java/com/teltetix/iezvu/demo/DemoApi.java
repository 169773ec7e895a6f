package com.teltetix.iezvu.demo;

/**
 * Base of the demo device's APIs (display and media player), which run on the phone itself.
 */
public class DemoApi {
}
