/*
 * Stand-in for the FragmentMaster library (not served): the page request, a fragment class and its extras.
 */
package com.fragmentmaster.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

public class Request {
    static final String EXTRA_FRAGMENT_CLASS = "com.fragmentmaster.app.FRAGMENT_CLASS";

    private String mClassName;
    private final Bundle mExtras;

    public Request() {
        this((Bundle) null);
    }

    public Request(Class<?> cls) {
        this();
        setClass(cls);
    }

    Request(Bundle extras) {
        mExtras = extras == null ? new Bundle() : extras;
    }

    public Request setClass(Class<?> cls) {
        mClassName = cls.getName();
        return this;
    }

    public Request putExtra(String name, Serializable value) {
        mExtras.putSerializable(name, value);
        return this;
    }

    public Request putExtra(String name, String value) {
        mExtras.putString(name, value);
        return this;
    }

    public Request putExtra(String name, int value) {
        mExtras.putInt(name, value);
        return this;
    }

    public Request putExtra(String name, boolean value) {
        mExtras.putBoolean(name, value);
        return this;
    }

    public String getStringExtra(String name) {
        return mExtras.getString(name);
    }

    public int getIntExtra(String name, int defaultValue) {
        return mExtras.getInt(name, defaultValue);
    }

    public boolean getBooleanExtra(String name, boolean defaultValue) {
        return mExtras.getBoolean(name, defaultValue);
    }

    public Serializable getSerializableExtra(String name) {
        return mExtras.getSerializable(name);
    }

    Bundle getExtras() {
        return mExtras;
    }

    /** The intent that opens the requested page in MasterActivity. */
    Intent toIntent(Context context) {
        return new Intent(context, MasterActivity.class).putExtras(mExtras)
                .putExtra(EXTRA_FRAGMENT_CLASS, mClassName);
    }
}
