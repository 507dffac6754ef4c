package com.norteto.cameraautotimestamp.timestampcamera.dateandtimestamponphoto.signaturewatermark.stamp.photostamp.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.util.List;

/**
 * Job that is triggered by changes to external image content.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class StampCamera_CameraJobService extends JobService {

    /**
     * The scheduled job.
     */
    static JobInfo JOB_INFO;
    /**
     * Fixed job id; isRegistered matches pending jobs by this value alone.
     */
    static final int ZNJOBSERVICE_JOB_ID = 777;
    /**
     * Root URI of the media provider authority.
     */
    static final Uri MEDIA_URI = Uri.parse("content://" + MediaStore.AUTHORITY + "/");
    /**
     * Determines if the job is already pending in the job scheduler.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static boolean isRegistered(Context context)
    {
        // JobScheduler lookup by class needs API 23, which the API 24 annotation already covers.
        final JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        final List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // An empty or missing pending list means the job is not registered.
        if(jobs == null) return false;
        for(int i = 0; i < jobs.size(); i++){
            if(jobs.get(i).getId() == ZNJOBSERVICE_JOB_ID) return true;
        }
        return false;
    }

    /**
     * Register the job if it is not pending yet.
     */
    public static void registerJob(Context context){
        Log.i("ZNJobService", "ZNJobService init");
        // Content-URI triggers need API 24, so older devices get no job and JOB_INFO is cleared.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            JOB_INFO = null;
            return;
        }
        // Scheduling only when no job with this id is pending avoids replacing an existing one.
        if(!isRegistered(context)) {
            Log.i("ZNJobService", "JobBuilder executes");
            final JobInfo.Builder builder = new JobInfo.Builder(ZNJOBSERVICE_JOB_ID, new ComponentName(context, StampCamera_CameraJobService.class.getName()));
            // Trigger on changes to external images and their descendants.
            builder.addTriggerContentUri(new JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
            // Kept in a static field so other code in this package can read the built job.
            JOB_INFO = builder.build();
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(JOB_INFO);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Content triggers only exist from API 24, and the authorities are null when the job was
        // not started by a content change. The URIs are null too when too many images changed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && params.getJobId() == ZNJOBSERVICE_JOB_ID && params.getTriggeredContentAuthorities() != null && params.getTriggeredContentUris() != null){
            for (Uri uri : params.getTriggeredContentUris()) {
                // Triggered URIs are currently ignored.
            }
        }
        // No background work; finish immediately.
        jobFinished(params, false);
        // False tells the scheduler no work continues on another thread.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a stopped job is not rescheduled.
        return false;
    }
}
