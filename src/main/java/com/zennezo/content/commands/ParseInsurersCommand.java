/*
 * Reads insurer rows from a CSV and returns them sorted in a bundle under "feed". The CSV is a
 * non-empty copy in the app's files directory when present, otherwise the bundled asset. As
 * CSVParserCommand callbacks, onFileStart maps header names to column indexes, onRow builds one
 * Insurer per data row, and onFileEnd sorts and publishes the list or reports an error. The list
 * and indexes live in instance fields between those callbacks and are not parceled.
 */
package com.zennezo.content.commands;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zennezo.content.model.Insurer;
import com.zennezo.net.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ParseInsurersCommand extends CSVParserCommand {
    private static final String logTag = ParseInsurersCommand.class.getSimpleName();
    /**
     * Joined with ";", giving "_id;Brand;Payer;isActive".
     */
    public static final String columnNames = TextUtils.join(";",
                new String[] {
                        "_id",
                        "Brand",
                        "Payer",
                        "isActive",
                });

    /**
     * Orders by Insurer.toString with String.compareTo, which is case-sensitive. For example,
     * "Zeta" sorts before "alpha".
     */
    public static final Comparator<? super Insurer> insurerComparator = new Comparator<Insurer>() {
        @Override
        public int compare(Insurer lhs, Insurer rhs) {
            return lhs.toString().compareTo(rhs.toString());
        }
    };

    private ArrayList<Insurer> insurers;

    private int idIndex;
    private int brandIndex;
    private int payerIndex;
    private int isActiveIndex;

    public ParseInsurersCommand() {
        super("csv/insurer.csv");
    }

    /**
     * Delegates entirely to the superclass. The list and column indexes start empty and are filled
     * again when the file is parsed.
     */
    private ParseInsurersCommand(Parcel in) {
        super(in);
    }

    /**
     * The list is created here, so onRow relies on the header being read first. Column
     * positions come from the header, so columns may appear in any order. A missing column leaves
     * its index at 0, and that field then reads column 0.
     */
    @Override
    public final void onFileStart(String[] row) {
        // 460 is only an initial capacity, and the list grows past it.
        insurers = new ArrayList<>(460);

        final int rowLength = row.length;
        // If a header name appears twice, the later column overwrites the earlier index.
        for (int i = 0; i < rowLength; i++) {
            if ("_id".equals(row[i])) {
                idIndex = i;
            }
            else if ("Brand".equals(row[i])) {
                brandIndex = i;
            }
            else if ("Payer".equals(row[i])) {
                payerIndex = i;
            }
            else if ("isActive".equals(row[i])) {
                isActiveIndex = i;
            }
        }
    }

    @Override
    public final void onRow(String[] row) {
        // Each value is trimmed first. isActive is true only for "true" in any letter case, so "1"
        // or "yes" give false. A row shorter than a needed index throws
        // ArrayIndexOutOfBoundsException.
        insurers.add(new Insurer(row[idIndex].trim(), row[brandIndex].trim(), row[payerIndex].trim(),
                Boolean.parseBoolean(row[isActiveIndex].trim())));
    }

    @Override
    public final void onFileEnd(Bundle outResult) {
        // The list is null when no header was seen and empty when there were no data rows. Both
        // cases report ERROR with 500.
        if (insurers == null || insurers.isEmpty()) {
            Status.ERROR.setStatus(outResult, HttpURLConnection.HTTP_INTERNAL_ERROR);
        } else {
            Collections.sort(insurers, insurerComparator);

            // The key "feed" must match the one getInsurers reads.
            outResult.putParcelableArrayList("feed", insurers);
            Status.SUCCESS.setStatus(outResult, HttpURLConnection.HTTP_OK);
        }
    }

    @Override
    public final InputStream openInputStream(Context context, String assetFileName)
            throws IOException {
        // The local path is fixed and ignores assetFileName, which only names the asset. An
        // existing but empty local file falls back to the asset.
        File file = new File(context.getFilesDir(), "csv/insurer.csv");
        if (file.exists() && file.length() > 0) {
            return new FileInputStream(file);
        } else {
            return context.getAssets().open(assetFileName, AssetManager.ACCESS_STREAMING);
        }
    }

    public static ArrayList<Insurer> getInsurers(Bundle result) {
        return result.getParcelableArrayList("feed");
    }

    /*
     * Parcelable
     */
    public static final Parcelable.Creator<ParseInsurersCommand> CREATOR = new Parcelable.Creator<ParseInsurersCommand>() {
        @Override
        public ParseInsurersCommand createFromParcel(Parcel in) {
            return new ParseInsurersCommand(in);
        }

        @Override
        public ParseInsurersCommand[] newArray(int size) {
            return new ParseInsurersCommand[size];
        }
    };
}
