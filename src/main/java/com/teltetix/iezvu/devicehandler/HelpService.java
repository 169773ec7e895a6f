package com.teltetix.iezvu.devicehandler;

/** Named by ServiceBitmask as a class literal only. */
public class HelpService {
}
