package jp.ralrerel.noen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The save records "0", "1", "2" and "config", in the manner of the phone's scratchpad: each
 * record is a byte array read and written at byte offsets. Records stay in memory between calls
 * and are kept as files in the app's files directory; commit() writes the changed ones.
 */
final class Storage {
    private static final Map<String, byte[]> records = new HashMap<String, byte[]>();
    private static final Set<String> changed = new HashSet<String>();
    private static File dir;

    private Storage() {
    }

    /** Creates the record with size zero bytes when it does not exist yet. */
    static synchronized void preload(String rec, int size) {
        try {
            if (find(rec) == null) {
                records.put(rec, new byte[size]);
                changed.add(rec);
            }
        } catch (IOException e) {
            // An unreadable file is left alone rather than replaced by zeros.
        }
    }

    /**
     * A stream that writes into the record from offset on. The bytes reach the record when the
     * stream is closed; writes past its end grow it. A record that does not exist yet is made.
     */
    static DataOutputStream openOutput(String rec, int offset) throws IOException {
        synchronized (Storage.class) {
            find(rec);
        }
        return new DataOutputStream(new RecordOutput(rec, offset));
    }

    /** A stream reading the record from offset on; a record never made throws IOException. */
    static synchronized DataInputStream openInput(String rec, int offset) throws IOException {
        byte[] data = find(rec);
        if (data == null) {
            throw new FileNotFoundException("no record " + rec);
        }
        byte[] tail = offset < data.length ? Arrays.copyOfRange(data, offset, data.length) : new byte[0];
        return new DataInputStream(new ByteArrayInputStream(tail));
    }

    /** Writes the changed records to their files. */
    static synchronized void commit() throws IOException {
        for (String rec : changed.toArray(new String[0])) {
            Files.write(file(rec).toPath(), records.get(rec));
            changed.remove(rec);
        }
    }

    // The record from memory, else from its file, else null.
    private static byte[] find(String rec) throws IOException {
        File f = file(rec);
        byte[] data = records.get(rec);
        if (data == null && f.exists()) {
            data = Files.readAllBytes(f.toPath());
            records.put(rec, data);
        }
        return data;
    }

    private static File file(String rec) {
        File filesDir = GameView.appContext.getFilesDir();
        // Another app context (a new test) has other files: forget what was read before.
        if (!filesDir.equals(dir)) {
            dir = filesDir;
            records.clear();
            changed.clear();
        }
        return new File(filesDir, "record." + rec);
    }

    private static synchronized void apply(String rec, int offset, byte[] bytes) {
        file(rec);
        byte[] data = records.get(rec);
        if (data == null) {
            data = new byte[0];
        }
        if (offset + bytes.length > data.length) {
            data = Arrays.copyOf(data, offset + bytes.length);
        }
        System.arraycopy(bytes, 0, data, offset, bytes.length);
        records.put(rec, data);
        changed.add(rec);
    }

    private static final class RecordOutput extends ByteArrayOutputStream {
        private final String rec;
        private final int offset;
        private boolean closed;

        RecordOutput(String rec, int offset) {
            this.rec = rec;
            this.offset = offset;
        }

        @Override
        public void close() {
            // The game closes twice on its error path; the bytes go in once.
            if (!closed) {
                closed = true;
                apply(rec, offset, toByteArray());
            }
        }
    }
}
