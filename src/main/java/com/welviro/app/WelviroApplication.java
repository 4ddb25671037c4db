/*
 * Runs once per process, before any activity or service is created, so both repository singletons
 * exist before any screen or service asks for them.
 */
package com.welviro.app;

import android.app.Application;

import com.welviro.app.data.repository.ApiRepository;
import com.welviro.app.data.repository.MediaRepository;

/**
 * Builds the two repositories before any screen asks for them.
 */
public class WelviroApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        ApiRepository.build(this);
        MediaRepository.build(this);
    }
}
