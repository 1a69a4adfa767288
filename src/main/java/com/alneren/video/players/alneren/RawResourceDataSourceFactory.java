/*
 * Gives media3 a new RawResourceDataSource on every request, all sharing the Context passed in at
 * construction.
 */
package com.alneren.video.players.alneren;

import android.content.Context;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.RawResourceDataSource;

class RawResourceDataSourceFactory implements DataSource.Factory {

    private Context context;

    RawResourceDataSourceFactory(Context context) {
        this.context = context;
    }

    @Override
    public DataSource createDataSource() {
        return new RawResourceDataSource(context);
    }
}
