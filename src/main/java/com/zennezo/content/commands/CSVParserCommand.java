package com.zennezo.content.commands;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.zennezo.net.commands.ServiceCommand;
import com.zennezo.utils.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

/**
 * Parses a CSV file and stores the result in a bundle.
 * Note that the column separator is {@code ;}
 */
public abstract class CSVParserCommand extends ServiceCommand {

    /**
     * split() treats this as a regex, and ';' is literal there. Trailing empty columns are
     * dropped: "a;b;;" gives ["a", "b"], so a row can be shorter than the header.
     */
    public static final String COLS_SEPARATOR = ";";

    @NonNull
    public String fileName;

    /**
     * Reads the file line by line: passes the header to {@link #onFileStart(String[])},
     * every following line to {@link #onRow(String[])} and finally calls
     * {@link #onFileEnd(Bundle)}
     */
    @NonNull
    @Override
    public Bundle run() {
        Bundle result = new Bundle(1);
        Context context = getContext();
        BufferedReader buffer = null;
        try {
            InputStream is = openInputStream(context, fileName);
            // The whole file is read into memory before it is split into lines. Override
            // getCharset for files that are not UTF-8.
            String text = IOUtils.streamToString(is, getCharset());
            buffer = new BufferedReader(new StringReader(text));
            // Read it line by line.
            String line = buffer.readLine();
            // An empty file has no header; onFileEnd then reports it.
            if (line != null) {
                onFileStart(line.split(COLS_SEPARATOR));
            }
            while ((line = buffer.readLine()) != null) {
                String[] columns = line.split(COLS_SEPARATOR);
                onRow(columns);
            }
            // This runs only if every line was read without an IOException. On failure the
            // returned bundle stays empty.
            onFileEnd(result);
        } catch (IOException e) {
            logException("Unable to parse " + fileName, e);
        } finally {
            IOUtils.closeQuietly(buffer);
        }
        return result;
    }

    public CSVParserCommand(@NonNull String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return a name of the charset that will be passed
     * to {@link IOUtils#streamToString(InputStream, String)}
     */
    @NonNull
    public String getCharset() {
        return StandardCharsets.UTF_8.name();
    }

    /**
     * Get input stream for reading CSV content from.
     * @param context application context
     * @param fileName  file name string
     * @return input stream
     */
    public abstract InputStream openInputStream(@NonNull Context context, @NonNull String fileName) throws IOException;

    /**
     * Called when the header can be passed
     * @param columns the parsed columns
     */
    public abstract void onFileStart(@NonNull String[] columns);

    /**
     * Called for every row in the file
     * @param columns the split columns
     */
    public abstract void onRow(@NonNull String[] columns);

    /**
     * Called when the file has been read and it's time to put parsing result to {@code out}
     * @param out output bundle
     */
    public abstract void onFileEnd(@NonNull Bundle out);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only fileName is parceled. Subclasses with their own state must write it after this and
        // read it after the Parcel constructor.
        dest.writeString(fileName);
    }

    public CSVParserCommand(@NonNull Parcel in) {
        this.fileName = in.readString();
    }
}
