package com.drarebex.health;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataDeleteRequest;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * Writes one weight point to the Google Fit History API. It runs on a background thread because
 * await blocks.
 */
public class UpdateAndVerifyDataTaskWeight extends AsyncTask<Void, Void, Void> {
    String TAG = "UpdateAndVerifyDataTask";
    Context mContext;
    GoogleApiClient mClient;
    long timeStamp;
    String countDelta;

    /**
     * countDelta carries the weight as a decimal string, for example "72.5", which becomes 72.5f.
     * timeStamp is in milliseconds.
     */
    public UpdateAndVerifyDataTaskWeight(Context context, GoogleApiClient client, long timeStamp, String countDelta) {
        this.mContext = context;
        this.mClient = client;
        this.timeStamp = timeStamp;
        this.countDelta = countDelta;
    }

    /**
     * Inserts the weight data point into the History API.
     */
    @Override
    protected Void doInBackground(Void... params) {
        //First, create a new dataset and insertion request.
        DataSet dataSet = insertOrUpdateFitnessData();
        // Then, invoke the History API to insert the data and await the result, which is
        // possible here because of the {@link AsyncTask}. Always include a timeout when calling
        // await() to prevent hanging.
        Log.i(TAG, "Updating the dataset in the History API.");
        // Blocks for up to one minute. A failure or timeout is only logged, and nothing is
        // retried.
        com.google.android.gms.common.api.Status insertStatus =
                Fitness.HistoryApi.insertData(mClient, dataSet)
                        .await(1, TimeUnit.MINUTES);

        if (!insertStatus.isSuccess()) {
            Log.i(TAG, "insertStatus.getStatusMessage()" + insertStatus.getStatusMessage());
            Log.i(TAG, "There was a problem updating the dataset.");
            return null;
        }

        Log.i(TAG, "Data update was successful.");
        return null;
    }

    /**
     * Creates and returns a {@link DataSet} of weight data for insertion using the History API.
     */
    private DataSet insertOrUpdateFitnessData() {

        Log.i(TAG, "Creating a new data update request.");
        // The stream name is built from TAG, so changing TAG changes the data source.
        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(mContext)
                .setDataType(DataType.TYPE_WEIGHT)
                .setType(DataSource.TYPE_RAW)
                .setStreamName(TAG + " - calories count")
                .build();
        DataSet dataSet = DataSet.create(dataSource);
        DataPoint cadencePoint = DataPoint.create(dataSource);
        cadencePoint.setTimestamp(timeStamp, TimeUnit.MILLISECONDS);
        // new BigDecimal throws on null or non-numeric text. The exception is not caught in
        // doInBackground.
        cadencePoint.getValue(Field.FIELD_WEIGHT)
                .setFloat(new BigDecimal(countDelta).floatValue());
        dataSet.add(cadencePoint);
        return dataSet;
    }

    /**
     * Deletes the weight data at this task's timestamp via the History API.
     */
    public void deleteData() {
        Log.i(TAG, "Deleting today's step count data.");

        // Create a delete request object, providing a data type and a time interval
        DataDeleteRequest request = new DataDeleteRequest.Builder()
                .setTimeInterval(timeStamp, timeStamp + 1, TimeUnit.MILLISECONDS)
                .addDataType(DataType.TYPE_WEIGHT)
                .build();

        // Invoke the History API to delete the data with the defined request
        Fitness.HistoryApi.deleteData(mClient, request).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {

            @Override
            public void onResult(com.google.android.gms.common.api.Status status) {
                if (status.isSuccess()) {
                    Log.i(TAG, "Successfully deleted weight count data.");
                } else {
                    Log.i(TAG, "Failed to delete weight count data.");
                }
            }
        });
    }
}
