package com.galbevia.celeb;

/**
 * Hands stats counts to native code. Counts reach the game on the GL thread, like every other
 * result of this layer.
 */
public class StatsInterface {

    public static void statsCountBackground(final String counter, final int value, final String kingdom,
                                            final String phylum, final String classField, final String family,
                                            final String genus, final String data) {
        AppActivity.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeStatsCount(counter, value, kingdom, phylum, classField, family, genus, data);
            }
        });
    }

    private static native void nativeStatsCount(String counter, int value, String kingdom, String phylum,
                                                String classField, String family, String genus, String data);
}
