/*
 * Checks, under Robolectric, that AudioPlay.Play sends a WAV file to an AudioTrack on a thread
 * other than the caller's, and that it refuses files whose header is not a little-endian RIFF/WAVE
 * with a full fmt chunk first. A ShadowAudioTrack listener is registered before each test and
 * removed after it. It records every write, with its format and thread, into a list shared with
 * the helpers. The helpers build WAV bytes, save them to temporary files and join what was written
 * back together. play() counts the failure log lines before it starts, so it can wait either for
 * the whole file to be written or for one more failure.
 */
package com.alvivan.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.host.AndroidHost;

/** The game's WAV player (called from Unity): the RIFF header read, the samples streamed to an AudioTrack. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayTest {
    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so names such as tone.wav
     * can be reused from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AndroidHost host;
    /** Each write to an AudioTrack: the track's format and the bytes written. */
    private final List<Object[]> writes = new ArrayList<>();
    /**
     * The listener runs on whatever thread writes to the track, which the first test proves is not
     * the test's own thread, so every read or write of writes takes its lock. The thread is stored
     * as the third element so a test can compare it.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        synchronized (writes) {
            writes.add(new Object[]{format, data, Thread.currentThread()});
        }
    };

    @Before
    public void startHost() {
        host = new AndroidHost();
        // The listener is registered before any Play call, so the first write of each file is
        // caught.
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void stopHost() {
        // Shadow listeners are held statically, so removing this one keeps later tests from adding
        // to this instance's list.
        ShadowAudioTrack.removeAudioDataListener(speaker);
    }

    /** A canonical 44-byte-header PCM WAV file, every field little-endian. */
    private static byte[] wav(int channels, int rate, int bits, byte[] samples) {
        // The RIFF size is 36 plus the data length: the 44-byte header minus the 8 bytes of "RIFF"
        // and the size field itself. For wav(1, 8000, 16, tone(16000)) that gives 16036, a byte
        // rate of 8000*1*16/8 = 16000 and a block align of 2.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples.length)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(rate)
                .putInt(rate * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples.length);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The three-argument write of ByteArrayOutputStream declares no IOException, unlike the
        // inherited write(byte[]), so this helper needs no throws clause.
        file.write(header.array(), 0, 44);
        file.write(samples, 0, samples.length);
        return file.toByteArray();
    }

    private static byte[] tone(int length) {
        byte[] samples = new byte[length];
        for (int i = 0; i < length; i++) {
            // i*7 is cut to a byte, so the pattern repeats only every 256 bytes (for example, i =
            // 37 gives 259, stored as 3). A dropped, repeated or shifted block therefore changes
            // the bytes that are compared.
            samples[i] = (byte) (i * 7);
        }
        return samples;
    }

    private File file(String name, byte[] content) throws Exception {
        // newFile fails if the name already exists in the folder, so each name is used only once
        // per test.
        File file = folder.newFile(name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** Everything written to the speaker so far, in order. */
    private byte[] written() {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        synchronized (writes) {
            // Blocks are joined in the order the listener saw them, so the comparison also checks
            // the order of the writes.
            for (Object[] write : writes) {
                byte[] data = (byte[]) write[1];
                all.write(data, 0, data.length);
            }
        }
        return all.toByteArray();
    }

    private AudioFormat format() {
        synchronized (writes) {
            // Only the first write's format is read; the assertions do not look at the formats of
            // later writes.
            return (AudioFormat) writes.get(0)[0];
        }
    }

    private static int failures() {
        int count = 0;
        // ShadowLog keeps every line logged so far in the test, so this is a running total and
        // callers compare it with a count taken earlier.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AudioPlay")) {
            if (item.msg.equals("read wav file failed")) {
                count++;
            }
        }
        return count;
    }

    /** Plays the file and waits until the player has either written it all or given up on it. */
    private void play(File file) {
        // The count is taken before playing, so a refusal ends the wait as soon as one new failure
        // line is logged.
        int failed = failures();
        new AudioPlay().Play(file.getPath());
        // Because the whole file, header included, is expected on the speaker, the byte target is
        // the file length. If neither condition ever holds, waitFor returns false and the
        // assertion fails instead of hanging.
        assertTrue(host.waitFor(() -> written().length >= file.length() || failures() > failed));
    }

    @Test
    public void playsWavFileOnItsOwnThread() throws Exception {
        // one second of 16-bit mono at 8 kHz: more than one 8 KiB block
        File wav = file("tone.wav", wav(1, 8000, 16, tone(16000)));
        play(wav);
        // the whole file goes out from its first byte, header included
        assertArrayEquals(Files.readAllBytes(wav.toPath()), written());
        // The rate, channel count and 16-bit sample size come from the header written by wav(1,
        // 8000, 16, ...).
        assertEquals(8000, format().getSampleRate());
        assertEquals(1, format().getChannelCount());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, format().getEncoding());
        synchronized (writes) {
            // writes.get(0)[2] is the thread the listener recorded, so this shows the samples were
            // not written on the caller's thread.
            assertNotSame(Thread.currentThread(), writes.get(0)[2]);
        }

        // a file that is not a WAV is refused, nothing is played
        writes.clear();
        // The text begins with "Thes" rather than "RIFF", so it is refused at the first check. The
        // total of one includes the tone file, which logged no failure.
        play(file("notes.txt", "These are not sound samples, only a text file of the game.".getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, failures());
        assertEquals(0, written().length);
    }

    @Test
    public void headerFieldsAreLittleEndianAndChunksMustBeRiffWaveFmt() throws Exception {
        // 22050 Hz is 22 56 00 00 on disk; stereo 8-bit
        play(file("stereo.wav", wav(2, 22050, 8, tone(400))));
        // For stereo 8-bit, the header built above holds a block align of 2 and a byte rate of
        // 44100. Only rate, channels and encoding are read back here.
        assertEquals(22050, format().getSampleRate());
        assertEquals(2, format().getChannelCount());
        assertEquals(AudioFormat.ENCODING_PCM_8BIT, format().getEncoding());
        writes.clear();

        byte[] bigEndian = wav(1, 8000, 16, tone(400));
        // Bytes 0 to 3 become "RIFX", the big-endian form of RIFF, which must be refused even
        // though the rest is unchanged.
        System.arraycopy("RIFX".getBytes(StandardCharsets.US_ASCII), 0, bigEndian, 0, 4);
        play(file("rifx.wav", bigEndian));
        byte[] avi = wav(1, 8000, 16, tone(400));
        // Bytes 8 to 11 hold the form type, so this keeps a valid RIFF chunk that is not a WAVE.
        System.arraycopy("AVI ".getBytes(StandardCharsets.US_ASCII), 0, avi, 8, 4);
        play(file("avi.wav", avi));
        byte[] shortFmt = wav(1, 8000, 16, tone(400));
        // Byte 16 is the low byte of the fmt chunk size, so the size drops from 16 to 14 while
        // every other byte stays the same.
        shortFmt[16] = 14; // a fmt chunk too small for its six fields
        play(file("short.wav", shortFmt));
        byte[] listFirst = wav(1, 8000, 16, tone(400));
        // Bytes 12 to 15 are the first chunk's id, so the fmt chunk is no longer the first chunk,
        // although its contents are intact.
        System.arraycopy("LIST".getBytes(StandardCharsets.US_ASCII), 0, listFirst, 12, 4);
        play(file("list.wav", listFirst));
        // The stereo file logged no failure, so the four altered files account for exactly four.
        // The cleared list shows none of them produced a write.
        assertEquals(4, failures());
        assertEquals(0, written().length);
    }
}
