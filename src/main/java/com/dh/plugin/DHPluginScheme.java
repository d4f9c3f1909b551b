package com.dh.plugin;

/**
 * Key schemes shared by the plugins; the modules' schemes extend the nested classes with their
 * own keys.
 */
public class DHPluginScheme {

    public static class Analysis {
    }

    public static class Push {
    }
}
