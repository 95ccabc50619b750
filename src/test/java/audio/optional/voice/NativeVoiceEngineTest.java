/*
 * Checks NativeVoiceEngine against ByteAudioNativeFunctions under Robolectric: state(handle)
 * returns the map recorded for the engine instance or a stream, or null once that handle is freed,
 * and dispatchEvent fires an event at the instance. JUnit makes a new test object per method, so
 * each test gets its own engine, handler and heard list. The tests cover settings forwarding,
 * handler counting, stream lifetimes, aux stream calls before and after destroy, and the external
 * buffer path through filters.
 */
package audio.optional.voice;

import static com.bytedance.bae.byteaudio.ByteAudioNativeFunctions.dispatchEvent;
import static com.bytedance.bae.byteaudio.ByteAudioNativeFunctions.state;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bytedance.bae.byteaudio.ByteAudioFilterProxy;
import com.bytedance.bae.byteaudio.ByteAudioNativeFunctions;
import com.bytedance.bae.byteaudio.ByteAudioStreamBuffer;
import com.bytedance.bae.byteaudio.ByteAudioStreamFormat;
import com.bytedance.bae.byteaudio.ByteAudioStreamOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeVoiceEngineTest {
    private final NativeVoiceEngine engine = new NativeVoiceEngine();
    /**
     * The handle the engine's calls land on, as the asserts on state(instance) show.
     */
    private final long instance = ByteAudioNativeFunctions.nativeGetInstance();
    private final List<String> heard = new ArrayList<>();
    private final EventHandler handler = new EventHandler() {
        @Override
        public void onEvent(int zoneId, int eventId, String info) {
            // Records each event as zone:event:info, for example 3:1101:joined.
            heard.add(zoneId + ":" + eventId + ":" + info);
        }
    };

    @Test
    public void settingsAndEventHandlersReachTheInstance() {
        // 0 means the config was accepted.
        assertEquals(0, engine.setServerConfig("{\"zone\":1}"));
        engine.setEnableSpeakerphone(true);
        engine.setDefaultSpeakerphone(false);
        engine.enableAudioRoute(true);
        engine.enableEarMonitor(true);
        engine.enableLocalAudio(false);
        Map<String, Object> device = state(instance);
        assertEquals("{\"zone\":1}", device.get("serverConfig"));
        assertEquals(true, device.get("speakerphone"));
        assertEquals(false, device.get("defaultSpeakerphone"));
        assertEquals(true, device.get("audioRoute"));
        assertEquals(true, device.get("earMonitor"));
        assertEquals(false, device.get("localAudio"));

        engine.addEventHandler(handler);
        dispatchEvent(instance, 3, EventHandler.EVENT_1101, "joined");
        engine.removeEventHandler(handler);
        // Dispatched after removal, so it must not show up in heard.
        dispatchEvent(instance, 3, EventHandler.EVENT_1102, "left");
        assertEquals(List.of("3:1101:joined"), heard);
    }

    @Test
    public void handlerAddedTwiceNeedsTwoRemovals() {
        engine.addEventHandler(handler);
        // The same handler added twice is held twice: after one removal it still hears 1000, and
        // only the second removal silences 1001.
        engine.addEventHandler(handler);
        engine.removeEventHandler(handler);
        dispatchEvent(instance, 1, EventHandler.EVENT_1000, "a");
        engine.removeEventHandler(handler);
        dispatchEvent(instance, 1, EventHandler.EVENT_1001, "b");
        assertEquals(List.of("1:1000:a"), heard);
    }

    @Test
    public void streamsAreCreatedAndDestroyedThroughTheEngine() {
        AudioStream audio = engine.createAudioStream("/sdcard/voice.pcm");
        EffectStream effect = engine.createEffectStream("/sdcard/click.wav");
        AuxStream aux = engine.createAuxStream("/sdcard/bgm.mp3");
        // Copies the handles before destroying, so the checks afterwards look up the native
        // handles whatever the wrappers hold by then.
        long[] handles = {audio.streamHandle, effect.streamHandle, aux.streamHandle};
        for (long h : handles) {
            assertNotNull(state(h));
        }
        engine.destroyAudioStream(audio);
        engine.destroyEffectStream(effect);
        engine.destroyAuxStream(aux);
        for (long h : handles) {
            // Null state means the native stream was freed.
            assertNull(state(h));
        }
    }

    @Test
    public void auxStreamCallsReachTheEngineUntilDestroyed() {
        AuxStream aux = engine.createAuxStream("/sdcard/music/bgm.mp3");
        // s is read again after each call below, so the map state returns is live, not a snapshot.
        Map<String, Object> s = state(aux.streamHandle);
        // getName is the last component of the stream's path.
        assertEquals("bgm.mp3", aux.getName());
        // While the stream is alive, getId equals its native handle.
        assertEquals(aux.streamHandle, aux.getId());
        assertEquals(0, aux.start());
        assertEquals(0, aux.pause());
        assertEquals("paused", s.get("state"));
        assertEquals(0, aux.resume());
        assertEquals("started", s.get("state"));
        assertEquals(0, aux.stop());
        assertEquals("stopped", s.get("state"));
        assertEquals(0, aux.setGain(80));
        assertEquals(80, s.get("gain"));
        ByteAudioStreamFormat format = new ByteAudioStreamFormat();
        assertEquals(0, aux.setFormat(format));
        assertSame(format, s.get("format"));
        ByteAudioStreamOption option = new ByteAudioStreamOption();
        assertEquals(0, aux.setValue(2, option));
        assertSame(option, aux.getValue(2));
        aux.setSink((stream, buffer) -> { });
        // The native side stores aux.sinkProxy, not the lambda passed to setSink.
        assertSame(aux.sinkProxy, s.get("sink"));
        aux.setPath("/sdcard/music/next.mp3");
        assertEquals("next.mp3", aux.getName());

        engine.destroyAuxStream(aux);
        // Every call returns -1 after destroy: a bitwise AND of ints is -1 only when each is -1,
        // since -1 has all bits set.
        assertEquals(-1, aux.start() & aux.stop() & aux.pause() & aux.resume());
        assertEquals(-1, aux.setGain(5) & aux.setFormat(format) & aux.setValue(2, option));
        // The failed setGain(5) leaves the gain field at 80.
        assertEquals(80, aux.gain);
        // A destroyed stream gives null for getValue and getName and -1 for getId.
        assertNull(aux.getValue(2));
        assertNull(aux.getName());
        assertEquals(-1, aux.getId());
    }

    @Test
    public void externalBuffersComeBackThroughTheFilters() {
        assertEquals(0, engine.setExternalAudioSource(true, 48000, 2, 16, 1));
        assertTrue(engine.isExternalAudioSource());
        ByteAudioStreamBuffer pulled = new ByteAudioStreamBuffer();
        assertEquals(0, engine.pushExternalAudioBuffer(buffer(new byte[] {1, 2})));
        assertEquals(0, engine.pullExternalAudioBuffer(pulled));
        // With no filters the pulled buffer matches the pushed one, in bytes and in sample rate.
        assertArrayEquals(new byte[] {1, 2}, pulled.data);
        assertEquals(48000, pulled.sampleRate);
        // One push fed one pull; with nothing queued, the second pull returns -1.
        assertEquals(-1, engine.pullExternalAudioBuffer(pulled));

        engine.setInputFilter(adding(10));
        engine.setOutputFilter(adding(100));
        assertEquals(0, engine.pushExternalAudioBuffer(buffer(new byte[] {1, 2})));
        assertEquals(0, engine.pullExternalAudioBuffer(pulled));
        // Clears both filters before the assert, so they are removed even when it fails.
        engine.setInputFilter(null);
        engine.setOutputFilter(null);
        // Input adds 10 and output adds 100 to each byte, so 1 and 2 come back as 111 and 112,
        // each filter running once.
        assertArrayEquals(new byte[] {111, 112}, pulled.data);
    }

    /**
     * A test buffer with the given bytes at 48000 Hz.
     */
    private static ByteAudioStreamBuffer buffer(byte... data) {
        ByteAudioStreamBuffer buffer = new ByteAudioStreamBuffer();
        buffer.data = data;
        buffer.sampleRate = 48000;
        return buffer;
    }

    private static ByteAudioFilterProxy adding(int amount) {
        return new ByteAudioFilterProxy(new AudioBufferFilter() {
            @Override
            public int process(ByteAudioStreamBuffer buffer) {
                for (int i = 0; i < buffer.data.length; i++) {
                    // += on a byte narrows the sum back to byte, so results above 127 wrap to
                    // negative.
                    buffer.data[i] += amount;
                }
                return 0;
            }
        });
    }
}
