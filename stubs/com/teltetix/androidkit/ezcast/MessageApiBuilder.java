// Stand-in for the device SDK: what a device hands to its createMessageApi() method (it carries nothing the app reads).
package com.teltetix.androidkit.ezcast;

public class MessageApiBuilder {
}
