/*
 * Declares writers that add named or keyed int, long and object fields; each call returns a
 * FieldWriter for chaining and may throw IOException.
 */
package app.writer;

import java.io.IOException;

/**
 * Interface untuk menulis field-field.
 */
public interface FieldWriter {
    FieldWriter putInt(String name, int value) throws IOException;

    FieldWriter putObject(FieldKey key, Object value) throws IOException;

    FieldWriter putValue(String name, Object value) throws IOException;

    FieldWriter putLong(FieldKey key, long value) throws IOException;
}
