// Stand-in for the phone's audio effect engine behind android.media.audiofx.Equalizer: five bands
// at 0 in a range of -1500..1500 mB, and ten presets whose levels usePreset applies.
package com.music.boost.equalizer;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {

    /**
     * Android's stock presets in the order the app lists them: Normal, Classical, Dance, Flat,
     * Folk, Heavy Metal, Hip Hop, Jazz, Pop, Rock.
     */
    private static final int[][] PRESETS = {{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400},
            {600, 0, 200, 400, 100}, {0, 0, 0, 0, 0}, {300, 0, 0, 200, -100},
            {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300}, {400, 200, -200, 200, 500},
            {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // Unlike a device's effect engine, which reports its own level range and preset count,
        // these answers are fixed for every run.
        switch (AudioEffect.byteArrayToInt(parameter.array())) {
            case Equalizer.PARAM_LEVEL_RANGE:
                return shorts(-1500, 1500);
            case Equalizer.PARAM_BAND_LEVEL:
                return shorts(0);
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return shorts(PRESETS.length);
        }
        return super.getDefaultParameter(parameter);
    }

    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        if (AudioEffect.byteArrayToInt(param) == Equalizer.PARAM_CURRENT_PRESET) {
            int[] levels = PRESETS[AudioEffect.byteArrayToShort(value)];
            for (int band = 0; band < levels.length; band++) {
                super.native_setParameter(8, AudioEffect.concatArrays(
                        AudioEffect.intToByteArray(Equalizer.PARAM_BAND_LEVEL),
                        AudioEffect.intToByteArray(band)), 2,
                        AudioEffect.shortToByteArray((short) levels[band]));
            }
        }
        return super.native_setParameter(psize, param, vsize, value);
    }

    private static Optional<ByteBuffer> shorts(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 2).order(ByteOrder.nativeOrder());
        for (int value : values) {
            buffer.putShort((short) value);
        }
        buffer.rewind();
        return Optional.of(buffer);
    }
}
