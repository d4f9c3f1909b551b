package com.dh.platform.web;

/** What a web page's script bridge may tell its hosting activity. */
public interface WebInteraction {
}
