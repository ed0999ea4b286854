/*
 * Indexes a sound file frame by frame without decoding it, then copies chosen frame ranges into a
 * new file of the same format. create picks MP3 or WAV by the file extension and runs readMp3 or
 * readWav. Both readers record each frame's byte offset, length and loudness in three parallel
 * arrays through addFrame, along with the sample rate, the channel count and a running bitrate
 * sum. The write methods clip the requested {start, count} ranges and copy those bytes straight
 * from the file, adding a fresh header for WAV. Every write relies on the arrays filled while
 * reading.
 */
package com.talrera.music.mp3.player.cutmusic;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Locale;

/**
 * A sound file split into frames without decoding it, so that ranges of frames can be written
 * out again in the same format. MP3 frames are the file's own frames, with the global gain of
 * their side info as loudness; WAV (16-bit PCM) is cut into frames of 1024 samples, with the
 * peak sample as loudness.
 */
public class CutSupport {

    public interface ProgressListener {
        /**
         * Returns false to stop loading.
         */
        boolean reportProgress(double fractionComplete);
    }

    private static final String TYPE_MP3 = "MP3";
    private static final String TYPE_WAV = "WAV";
    /**
     * A WAV frame is 1024 sample blocks across all channels; for 16-bit stereo that is 4096 bytes.
     */
    private static final int WAV_SAMPLES_PER_FRAME = 1024;

    /**
     * Layer III bitrates in kbps, looked up by the header's bitrate index 0 to 14. Index 15 is
     * rejected before any lookup. The second table serves both MPEG-2 and MPEG-2.5.
     */
    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * MPEG-1 rates by header index 0 to 2. mp3SampleRate halves them for MPEG-2 and quarters them
     * for MPEG-2.5.
     */
    private static final int[] MPEG1_SAMPLE_RATES = {44100, 48000, 32000};

    private final File file;
    private final String filetype;
    /**
     * Set only for the read. create clears it afterwards, and reportProgress treats null as "go
     * on".
     */
    private ProgressListener progressListener;

    private int numFrames;
    /**
     * Parallel arrays indexed by frame number. Only the first numFrames entries are used, and
     * addFrame doubles all three together when they are full.
     */
    private int[] frameOffsets = new int[1024];
    private int[] frameLengths = new int[1024];
    private int[] frameGains = new int[1024];
    private int sampleRate;
    private int channels;
    private int samplesPerFrame;
    /**
     * Sum of every kept frame's bitrate in kbps. getAvgBitrateKbps divides it by numFrames.
     */
    private long bitrateSum;

    private CutSupport(File file, String filetype, ProgressListener progressListener) {
        this.file = file;
        this.filetype = filetype;
        this.progressListener = progressListener;
    }

    /**
     * Whether the file has a type that can be cut: MP3 or WAV.
     */
    public static boolean isEditable(String path) {
        return getType(path) != null;
    }

    /**
     * Reads the frames of the file; null when its type cannot be cut. A listener that returns
     * false stops the reading early, leaving the frames read so far.
     */
    public static CutSupport create(String path, ProgressListener progressListener) throws IOException {
        // The type comes from the extension alone, so a file whose content does not match is found
        // out only while reading. For example, readWav throws when the RIFF header is missing.
        String type = getType(path);
        if (type == null) {
            return null;
        }
        CutSupport soundFile = new CutSupport(new File(path), type, progressListener);
        if (TYPE_MP3.equals(type)) {
            soundFile.readMp3();
        } else {
            soundFile.readWav();
        }
        // Drops the listener so nothing calls it after loading.
        soundFile.progressListener = null;
        return soundFile;
    }

    private static String getType(String path) {
        if (path == null) {
            return null;
        }
        String name = path.toLowerCase(Locale.US);
        if (name.endsWith(".mp3")) {
            return TYPE_MP3;
        }
        if (name.endsWith(".wav")) {
            return TYPE_WAV;
        }
        return null;
    }

    public String getFiletype() {
        return filetype;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getAvgBitrateKbps() {
        if (numFrames == 0) {
            return 0;
        }
        // For example, 1000 frames whose bitrates add up to 128000 give 128 kbps. With 0 frames
        // the result is 0 rather than a division by zero.
        return (int) (bitrateSum / numFrames);
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /**
     * Loudness of each frame, numFrames values; larger is louder.
     */
    public int[] getFrameGains() {
        // Returns the internal array, not a copy. Its length can exceed numFrames, and only the
        // first numFrames values are meaningful.
        return frameGains;
    }

    public void writeFile(File outputFile, int startFrame, int numFrames) throws IOException {
        writeStream(new FileOutputStream(outputFile), startFrame, numFrames);
    }

    /**
     * Writes the two ranges one after the other, leaving out what lies between them.
     */
    public void writeFileCutMiddle(File outputFile, int startFrame1, int numFrames1, int startFrame2,
                                   int numFrames2) throws IOException {
        writeStreamCutMiddle(new FileOutputStream(outputFile), startFrame1, numFrames1, startFrame2, numFrames2);
    }

    /**
     * Writes the first range followed by the second.
     */
    public void writeFileJoined(File outputFile, int startFrame1, int numFrames1, int startFrame2,
                                int numFrames2) throws IOException {
        writeStreamJoined(new FileOutputStream(outputFile), startFrame1, numFrames1, startFrame2, numFrames2);
    }

    /**
     * Writes the range to the stream and closes it.
     */
    public void writeStream(OutputStream outputStream, int startFrame, int numFrames) throws IOException {
        writeRanges(outputStream, new int[][]{{startFrame, numFrames}});
    }

    public void writeStreamCutMiddle(OutputStream outputStream, int startFrame1, int numFrames1, int startFrame2,
                                     int numFrames2) throws IOException {
        writeRanges(outputStream, new int[][]{{startFrame1, numFrames1}, {startFrame2, numFrames2}});
    }

    public void writeStreamJoined(OutputStream outputStream, int startFrame1, int numFrames1, int startFrame2,
                                  int numFrames2) throws IOException {
        writeRanges(outputStream, new int[][]{{startFrame1, numFrames1}, {startFrame2, numFrames2}});
    }

    /**
     * Copies the bytes of the frames of each {start, count} range, clipped to the frames there
     * are. WAV output gets a header for the copied samples first.
     */
    private void writeRanges(OutputStream outputStream, int[][] ranges) throws IOException {
        for (int[] range : ranges) {
            // Clamps each range in place to the frames there are. With 500 frames, {450, 100}
            // becomes {450, 50} and {-5, 10} becomes {0, 10}. Each caller builds these arrays
            // fresh, so the change affects nothing else.
            int start = Math.max(0, Math.min(range[0], numFrames));
            range[1] = Math.max(0, Math.min(range[1], numFrames - start));
            range[0] = start;
        }

        OutputStream out = new BufferedOutputStream(outputStream);
        RandomAccessFile in;
        try {
            in = new RandomAccessFile(file, "r");
        } catch (IOException e) {
            // If the source cannot be opened, the output is still closed before the error is
            // rethrown, so the caller's stream is closed on every path.
            out.close();
            throw e;
        }
        try {
            if (TYPE_WAV.equals(filetype)) {
                // The WAV header needs the total data length up front, so the lengths of all
                // chosen frames are added first.
                long dataSize = 0;
                for (int[] range : ranges) {
                    for (int i = range[0]; i < range[0] + range[1]; i++) {
                        dataSize += frameLengths[i];
                    }
                }
                out.write(wavHeader(dataSize));
            }

            // Grows only when a frame is longer than any seen so far, so frames of slightly
            // different lengths share one buffer.
            byte[] buffer = new byte[0];
            for (int[] range : ranges) {
                for (int i = range[0]; i < range[0] + range[1]; i++) {
                    if (buffer.length < frameLengths[i]) {
                        buffer = new byte[frameLengths[i]];
                    }
                    // Frames are read at their recorded offsets, so bytes between them, such as
                    // tags or the source header, are never copied.
                    in.seek(frameOffsets[i]);
                    in.readFully(buffer, 0, frameLengths[i]);
                    out.write(buffer, 0, frameLengths[i]);
                }
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }

    private void addFrame(int offset, int length, int gain) {
        // Doubles capacity when full; for example, adding the 1025th frame grows each array from
        // 1024 to 2048.
        if (numFrames == frameOffsets.length) {
            int size = numFrames * 2;
            frameOffsets = Arrays.copyOf(frameOffsets, size);
            frameLengths = Arrays.copyOf(frameLengths, size);
            frameGains = Arrays.copyOf(frameGains, size);
        }
        frameOffsets[numFrames] = offset;
        frameLengths[numFrames] = length;
        frameGains[numFrames] = gain;
        numFrames++;
    }

    private boolean reportProgress(long position, long size) {
        // A null listener means "go on". position / size gives the fraction; for example, 3 MB of
        // 12 MB reports 0.25.
        return progressListener == null || progressListener.reportProgress((double) position / size);
    }

    // ---------------------------------------------------------------- MP3

    /**
     * Walks the MPEG audio layer III frames after any ID3v2 tag. Bytes that do not start a frame
     * of the first frame's version and sample rate are skipped one by one. A leading Xing/Info
     * frame carries no sound and is left out.
     */
    private void readMp3() throws IOException {
        long fileSize = file.length();
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            // 48 bytes cover the 4-byte header, an optional 2-byte CRC, the longest side info and
            // a 4-byte Xing or Info tag after it.
            byte[] header = new byte[48];
            // pos tracks the stream's file offset, starting after any tag.
            int pos = skipId3Tag(in);
            // Stays -1 until the first valid frame fixes the version and sample rate for the rest
            // of the file.
            int version = -1;
            int lastReportedFrame = 0;

            while (pos + 4 <= fileSize) {
                // mark and reset let the header be inspected without consuming it. skipFully then
                // moves the stream on.
                in.mark(header.length);
                int read = readFully(in, header);
                in.reset();
                if (read < 4) {
                    break;
                }

                int frameLength = mp3FrameLength(header);
                // The two version bits: 3 is MPEG-1, 2 is MPEG-2, 0 is MPEG-2.5.
                int frameVersion = (header[1] >> 3) & 3;
                int frameSampleRate = mp3SampleRate(header);
                // Bytes that are not a frame, or a frame that disagrees with the first one, are
                // treated as stray. They are stepped over one byte at a time until a header lines
                // up.
                if (frameLength <= 0 || (version != -1 && (frameVersion != version || frameSampleRate != sampleRate))) {
                    skipFully(in, 1);
                    pos++;
                    continue;
                }
                // A frame cut short by the end of the file is not kept.
                if (pos + frameLength > fileSize) {
                    break;
                }

                if (version == -1) {
                    version = frameVersion;
                    sampleRate = frameSampleRate;
                    // Channel-mode bits 3 mean mono. Every other mode counts as two channels.
                    channels = ((header[3] >> 6) & 3) == 3 ? 1 : 2;
                    // Layer III frames hold 1152 samples in MPEG-1 and 576 in MPEG-2 and 2.5.
                    samplesPerFrame = version == 3 ? 1152 : 576;
                    // Only the first frame is checked for a Xing or Info tag. When the tag is
                    // found, the frame sets the format but is not added as a frame.
                    if (isXingFrame(header, read)) {
                        skipFully(in, frameLength);
                        pos += frameLength;
                        continue;
                    }
                }

                addFrame(pos, frameLength, mp3GlobalGain(header, read));
                bitrateSum += mp3Bitrate(header);
                skipFully(in, frameLength);
                pos += frameLength;

                // Reports about every 100 frames. A false answer stops the scan and keeps the
                // frames found so far.
                if (numFrames - lastReportedFrame >= 100) {
                    lastReportedFrame = numFrames;
                    if (!reportProgress(pos, fileSize)) {
                        break;
                    }
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Skips an ID3v2 tag at the start of the stream and returns the bytes skipped.
     */
    private static int skipId3Tag(InputStream in) throws IOException {
        byte[] tagHeader = new byte[10];
        in.mark(tagHeader.length);
        int read = readFully(in, tagHeader);
        // An ID3v2 tag starts with 'ID3' and has a 10-byte header.
        if (read == 10 && tagHeader[0] == 'I' && tagHeader[1] == 'D' && tagHeader[2] == '3') {
            // The tag size is four bytes of 7 bits each and excludes the 10-byte header. For
            // example, 00 00 02 01 gives 2 * 128 + 1 = 257.
            int size = ((tagHeader[6] & 0x7f) << 21) | ((tagHeader[7] & 0x7f) << 14)
                    | ((tagHeader[8] & 0x7f) << 7) | (tagHeader[9] & 0x7f);
            // Flag bit 0x10 marks a 10-byte footer after the tag, which is skipped too.
            if ((tagHeader[5] & 0x10) != 0) {
                size += 10;
            }
            skipFully(in, size);
            return 10 + size;
        }
        // No tag, so the stream is rewound and the first bytes can be read as a frame header.
        in.reset();
        return 0;
    }

    private static int mp3Bitrate(byte[] header) {
        int version = (header[1] >> 3) & 3;
        // Four bitrate bits. 0 (free format) and 15 both give 0, which mp3FrameLength rejects.
        int index = (header[2] >> 4) & 0xf;
        if (index == 0 || index == 15) {
            return 0;
        }
        return version == 3 ? MPEG1_BITRATES[index] : MPEG2_BITRATES[index];
    }

    private static int mp3SampleRate(byte[] header) {
        int version = (header[1] >> 3) & 3;
        int index = (header[2] >> 2) & 3;
        // Index 3 and version 1 are both reserved, and both give 0.
        if (index == 3 || version == 1) {
            return 0;
        }
        int rate = MPEG1_SAMPLE_RATES[index];
        if (version == 2) {
            // For example, index 0 gives 44100 in MPEG-1, 22050 in MPEG-2 and 11025 in MPEG-2.5.
            rate /= 2;
        } else if (version == 0) {
            rate /= 4;
        }
        return rate;
    }

    /**
     * Length in bytes of the layer III frame whose header starts the array, or -1 when the bytes
     * are no such header (free-format frames included).
     */
    private static int mp3FrameLength(byte[] header) {
        // A header starts with 11 set sync bits: all of byte 0 and the top three bits of byte 1.
        if ((header[0] & 0xff) != 0xff || (header[1] & 0xe0) != 0xe0) {
            return -1;
        }
        int layer = (header[1] >> 1) & 3;
        int bitrate = mp3Bitrate(header);
        int rate = mp3SampleRate(header);
        // Layer bits 1 mean layer III. Other layers, and a bitrate or rate of 0, are not frames
        // here.
        if (layer != 1 || bitrate == 0 || rate == 0) {
            return -1;
        }
        int padding = (header[2] >> 1) & 1;
        int version = (header[1] >> 3) & 3;
        // For example, MPEG-1 at 128 kbps and 44100 Hz gives 144000 * 128 / 44100 = 417 bytes, or
        // 418 with padding.
        return (version == 3 ? 144000 : 72000) * bitrate / rate + padding;
    }

    /**
     * Offset of the side info: after the header and its CRC when there is one.
     */
    private static int sideInfoOffset(byte[] header) {
        // The protection bit is 0 when a 2-byte CRC follows the 4-byte header.
        return (header[1] & 1) == 0 ? 6 : 4;
    }

    private static int sideInfoLength(byte[] header) {
        boolean mono = ((header[3] >> 6) & 3) == 3;
        if (((header[1] >> 3) & 3) == 3) {
            // Side info is 17 bytes (mono) or 32 bytes in MPEG-1, and 9 bytes (mono) or 17 bytes
            // in MPEG-2 and 2.5.
            return mono ? 17 : 32;
        }
        return mono ? 9 : 17;
    }

    private static boolean isXingFrame(byte[] header, int read) {
        int offset = sideInfoOffset(header) + sideInfoLength(header);
        if (offset + 4 > read) {
            return false;
        }
        String tag = new String(header, offset, 4, java.nio.charset.StandardCharsets.US_ASCII);
        return "Xing".equals(tag) || "Info".equals(tag);
    }

    /**
     * The largest global gain of the frame's granules and channels, from its side info.
     */
    private static int mp3GlobalGain(byte[] header, int read) {
        boolean mpeg1 = ((header[1] >> 3) & 3) == 3;
        boolean mono = ((header[3] >> 6) & 3) == 3;
        int channelCount = mono ? 1 : 2;
        int granules = mpeg1 ? 2 : 1;
        // Bits before the first granule entry. MPEG-1 has 9 bits of main_data_begin, then 5 (mono)
        // or 3 private bits and 4 scfsi bits per channel. MPEG-2 has 8 bits of main_data_begin,
        // then 1 (mono) or 2 private bits.
        int bit = mpeg1 ? 9 + (mono ? 5 : 3) + 4 * channelCount : 8 + (mono ? 1 : 2);
        // Each granule-channel entry is 59 bits in MPEG-1 and 63 in MPEG-2. The 8-bit global gain
        // sits 21 bits into each entry, after a 12-bit and a 9-bit field.
        int entryBits = mpeg1 ? 59 : 63;
        int base = sideInfoOffset(header) * 8;

        int gain = 0;
        for (int i = 0; i < granules * channelCount; i++) {
            int start = base + bit + i * entryBits + 21;
            // Stops when the 8 gain bits would reach past the bytes read.
            if ((start + 8 + 7) / 8 > read) {
                break;
            }
            gain = Math.max(gain, readBits(header, start, 8));
        }
        return gain;
    }

    private static int readBits(byte[] data, int bitOffset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int bit = bitOffset + i;
            // Reads bits most significant first; for example, offset 4 and count 4 of the byte
            // 0xA5 give 0x5.
            value = (value << 1) | ((data[bit / 8] >> (7 - bit % 8)) & 1);
        }
        return value;
    }

    // ---------------------------------------------------------------- WAV

    private int wavBlockAlign;
    private int wavBitsPerSample;

    /**
     * Reads the fmt and data chunks of a 16-bit PCM RIFF file and cuts the samples into frames.
     */
    private void readWav() throws IOException {
        long fileSize = file.length();
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] riff = new byte[12];
            // A RIFF file starts with 'RIFF', a 4-byte size and 'WAVE'.
            if (readFully(in, riff) < 12 || !"RIFF".equals(ascii(riff, 0)) || !"WAVE".equals(ascii(riff, 8))) {
                throw new IOException("Not a WAV file");
            }
            // pos is the file offset of the next unread byte, so frames in the data chunk get
            // absolute offsets.
            int pos = 12;
            byte[] chunkHeader = new byte[8];
            while (readFully(in, chunkHeader) == 8) {
                pos += 8;
                String id = ascii(chunkHeader, 0);
                // Chunk sizes are little-endian and do not count the 8-byte chunk header.
                int size = littleEndianInt(chunkHeader, 4);
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[size];
                    readFully(in, fmt);
                    int audioFormat = littleEndianShort(fmt, 0);
                    channels = littleEndianShort(fmt, 2);
                    sampleRate = littleEndianInt(fmt, 4);
                    wavBlockAlign = littleEndianShort(fmt, 12);
                    wavBitsPerSample = littleEndianShort(fmt, 14);
                    if (audioFormat != 1 || wavBitsPerSample != 16) {
                        throw new IOException("Only 16-bit PCM WAV files are supported");
                    }
                } else if ("data".equals(id)) {
                    // Frame size depends on block align, so a data chunk that comes before fmt
                    // cannot be cut.
                    if (wavBlockAlign == 0) {
                        throw new IOException("WAV data before its format");
                    }
                    // The declared size is clipped to what the file holds, so a truncated file
                    // still yields its complete frames. Chunks after data are never read.
                    readWavData(in, pos, (int) Math.min(size, fileSize - pos));
                    return;
                } else {
                    skipFully(in, size);
                }
                // Chunks are padded to an even length. A 7-byte chunk is followed by one pad byte,
                // so pos moves 8.
                pos += size + (size & 1);
                if ((size & 1) != 0) {
                    skipFully(in, 1);
                }
            }
        } finally {
            in.close();
        }
    }

    private void readWavData(InputStream in, int dataOffset, int dataSize) throws IOException {
        samplesPerFrame = WAV_SAMPLES_PER_FRAME;
        bitrateSum = 0;
        // For example, 16-bit stereo has a block align of 4, giving 4096 bytes per frame.
        int frameBytes = WAV_SAMPLES_PER_FRAME * wavBlockAlign;
        // Constant bitrate from the format: 44100 * 4 * 8 / 1000 = 1411 kbps. It is added once per
        // frame, so the average comes out the same.
        int kbps = sampleRate * wavBlockAlign * 8 / 1000;
        byte[] buffer = new byte[frameBytes];

        for (int offset = 0; offset < dataSize; offset += frameBytes) {
            int length = Math.min(frameBytes, dataSize - offset);
            // The last frame may be short. It is trimmed to whole sample blocks, and any partial
            // block is dropped.
            length -= length % wavBlockAlign;
            if (length <= 0) {
                break;
            }
            int read = readFully(in, buffer, length);
            int peak = 0;
            for (int i = 0; i + 1 < read; i += 2) {
                // Samples are little-endian signed 16-bit. The low byte is masked, and the high
                // byte keeps its sign.
                short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
                // Math.abs works on the widened int, so -32768 becomes 32768 and peaks range from
                // 0 to 32768.
                peak = Math.max(peak, Math.abs(sample));
            }
            addFrame(dataOffset + offset, length, peak);
            bitrateSum += kbps;

            if (numFrames % 100 == 0 && !reportProgress(offset, dataSize)) {
                break;
            }
        }
    }

    private byte[] wavHeader(long dataSize) {
        // A 44-byte header: the RIFF chunk, a 16-byte fmt chunk, then the data chunk header.
        byte[] header = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, header, 0, 4);
        // The RIFF size counts everything after its own 8 bytes: the 36 header bytes that follow,
        // plus the data.
        putLittleEndianInt(header, 4, (int) (36 + dataSize));
        System.arraycopy("WAVEfmt ".getBytes(), 0, header, 8, 8);
        putLittleEndianInt(header, 16, 16);
        // The high bytes of these 2-byte fields stay 0 from array creation. Format 1 is PCM.
        header[20] = 1;
        header[22] = (byte) channels;
        putLittleEndianInt(header, 24, sampleRate);
        // Byte rate; for example, 44100 * 4 = 176400 for 16-bit stereo.
        putLittleEndianInt(header, 28, sampleRate * wavBlockAlign);
        header[32] = (byte) wavBlockAlign;
        header[34] = (byte) wavBitsPerSample;
        System.arraycopy("data".getBytes(), 0, header, 36, 4);
        putLittleEndianInt(header, 40, (int) dataSize);
        return header;
    }

    private static String ascii(byte[] data, int offset) {
        return new String(data, offset, 4, java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static int littleEndianShort(byte[] data, int offset) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
    }

    private static int littleEndianInt(byte[] data, int offset) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8)
                | ((data[offset + 2] & 0xff) << 16) | ((data[offset + 3] & 0xff) << 24);
    }

    private static void putLittleEndianInt(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
        data[offset + 2] = (byte) (value >> 16);
        data[offset + 3] = (byte) (value >> 24);
    }

    // ---------------------------------------------------------------- streams

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        return readFully(in, buffer, buffer.length);
    }

    /**
     * Reads up to length bytes; fewer only at the end of the stream.
     */
    private static int readFully(InputStream in, byte[] buffer, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int read = in.read(buffer, total, length - total);
            // A negative count means end of stream. Returning the total lets callers check for a
            // short read.
            if (read < 0) {
                break;
            }
            total += read;
        }
        return total;
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            // skip may return 0 before the end. Reading one byte tells a stall from the end of the
            // stream, where skipping stops quietly.
            if (skipped <= 0) {
                if (in.read() < 0) {
                    return;
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }
}
