// Stand-in for Play services' data map (hidden name o): a map of values that turns into bytes and
// back.
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class o {

    private final HashMap<String, Object> map;

    public o() {
        this(new HashMap<String, Object>());
    }

    private o(HashMap<String, Object> map) {
        this.map = map;
    }

    @SuppressWarnings("unchecked")
    public static o a(byte[] bytes) {
        try {
            // Uses Java object serialization here, so these bytes cannot be read by Play services,
            // which encodes a data map in its own format.
            return new o((HashMap<String, Object>) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(map);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object a(String key) {
        return map.get(key);
    }

    public boolean b(String key) {
        return Boolean.TRUE.equals(map.get(key));
    }

    public void a(String key, boolean value) {
        map.put(key, value);
    }
}
