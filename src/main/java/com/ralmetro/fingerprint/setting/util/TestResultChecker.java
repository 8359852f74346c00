package com.ralmetro.fingerprint.setting.util;

/**
 * Gives the result checker for the connected chip.
 */
public class TestResultChecker {
    private static TestResultChecker sInstance = null;
    private final TestResultCheckerFactory mFactory = new TestResultCheckerFactory();

    public static synchronized TestResultChecker getInstance() {
        if (sInstance == null) {
            sInstance = new TestResultChecker();
        }
        return sInstance;
    }

    public TestResultCheckerFactory getTestResultCheckerFactory() {
        return mFactory;
    }

    public static class TestResultCheckerFactory {
        /**
         * Every chip series and type judges its results by the error codes alone, so they share
         * one checker.
         */
        public Checker createCheckerByChip(int chipSeries, int chipType) {
            return new Checker();
        }
    }
}
