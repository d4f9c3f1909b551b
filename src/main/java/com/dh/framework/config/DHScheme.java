package com.dh.framework.config;

/**
 * Base of the modules' key schemes (AnalysisScheme, PushScheme).
 */
public class DHScheme {
}
