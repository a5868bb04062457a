/*
 * Startup screen that, after a 500 ms delay, picks the next screen from network state and a remote
 * JSON status file. With no connection it opens ConnectionError; otherwise StatusCheckTask
 * downloads and parses the file in the background and stores the result in the shared status
 * field. onPostExecute then opens MainPage or shows a toast, and the splash always finishes either
 * way.
 */
package com.lorlerel.marketdata;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    public Handler handler ;
    public String status;
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The null check must come first: the later calls fetch the network info again and would
        // fail on null.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()  &&  connectivityManager.getActiveNetworkInfo().isConnected();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        handler = new Handler();

            //check the network and the app status after 500 ms
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNetworkAvailable()) {
                    // The URL travels as a String array, which is why doInBackground can cast its
                    // Object[] argument to String[].
                    new StatusCheckTask().execute(new String[]{"https://appstatus.example/app-json/app-status.json"});
                }else {
                    Intent i = new Intent(SplashActivity.this, ConnectionError.class);
                    startActivity(i);
                    SplashActivity.this.finish();
                }
            }
        }, 500);
    }

    public class StatusCheckTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] objects) {
            String[] url = (String[]) objects;
            // Checked again because the network can drop between scheduling and running the task.
            if (isNetworkAvailable()) {
                try {
                    URL url1 = new URL(url[0]);
                    HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
                    connection.connect();

                    InputStream input = connection.getInputStream();


                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));

                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    // readLine strips line breaks, so lines are joined with no separator; JSON
                    // still parses.
                    while ((line = reader.readLine()) != null)
                        buffer.append(line);

                    String finalResponse = buffer.toString();

                    // Reset to empty so a package mismatch yields "", not null or an older value.
                    status = "";
                    //Now parsing json object

                    JSONObject jsonObject = new JSONObject(finalResponse);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Only the first element of "data" is read; an empty array falls through and
                    // returns null.
                    if (jsonArray.length() > 0) {
                        JSONObject data = jsonArray.getJSONObject(0);

                        String packageName = data.getString("apppackage");
                        // For {"data":[{"apppackage":<this package>,"status":"active"}]} this
                        // returns "active"; for another package it returns "".
                        if (packageName.equals(getPackageName())){
                            status = data.getString("status");
                        }
                        return status;
                    }
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached on no network, an empty data array or any caught exception, and null leads
            // to MainPage.
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            String result = (String) o;
            super.onPostExecute(result);
            // Null (check failed) and "active" both open MainPage; any other string, including ""
            // from a package mismatch, only shows the toast.
            if (result==null){
                Intent i = new Intent(SplashActivity.this, MainPage.class);
                startActivity(i);
            }else{
                if(result.equals("active")){
                    Intent i = new Intent(SplashActivity.this, MainPage.class);
                    startActivity(i);
                }else{
                    Toast.makeText(getApplicationContext(),"App not available without developer permission",Toast.LENGTH_LONG).show();
                }
            }

            //close this activity
            SplashActivity.this.finish();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

    }
}
