/*
 * Plays a stored video at a pace set by the user's movement. A decoding thread feeds an H.264
 * track to MediaCodec, renders each frame to a Surface and sleeps between frames for a time
 * inversely proportional to the shared speed. Two message handlers receive band and sensor
 * readings through Messengers and update speed, distance, calories, maximum speed and the speed
 * text. startDecoding must come first: it registers the reply messengers, renames the file and
 * starts the thread. stop() sets the flag, renames the file back and sends stop messages. The
 * thread reports RecordInfo objects to the UI handler at intervals and restarts itself to loop the
 * video; speed and stopped are volatile because they link the handler thread and the decoding
 * thread.
 */
package com.quasanor.VRSport.util;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import com.quasanor.VRSport.application.BaseApplication;
import com.quasanor.VRSport.bean.BandStepInfo;
import com.quasanor.VRSport.bean.RecordInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Random;

/**
 * A controller to decode the video and compute the speed
 */
public class VideoSpeedController {

    private static final String TAG = "Video";
    //The play rate
    private float playbackRate;
    // Whether the video should stop
    private volatile boolean stopped;
    //The weight of the user
    private int weight;
    //The height of the user
    private int height;
    //The number of records reported per second
    private float reportInterval;
    // The smoothed speed which drives the playback
    private volatile double speed = 0;
    //The heart rate
    private int heartRate;
    //The running distance
    private float distance;
    //The calories which the user has consumed
    private float calories;
    //The maximum speed
    private float maxSpeed;
    //The text of speed
    private String speedText;
    //The mode to decide whether use sensor or band or both (sensor and band)
    private String mode;
    //The handler which comes from activity
    private Handler uiHandler;
    //The file name of the video
    private String fileName;
    //The activity
    private Activity activity;
    /**
     * Application object, used by the handlers for the sport level; level 3 changes the zero-speed
     * smoothing, the display cap and the calorie factor.
     */
    private BaseApplication application;
    /**
     * Wraps BandStepHandler; it is sent as replyTo so the band side can post step and heart-rate
     * messages back to this controller.
     */
    private Messenger bandMessenger;
    /**
     * Wraps SensorDataHandler; it is passed as replyTo in the registration message sent from
     * startDecoding.
     */
    private Messenger sensorMessenger;
    private BandManager deviceManager;

    /**
     * Both handlers are built with Handler's no-argument constructor, so they bind to the Looper
     * of the thread running this constructor, and their writes to the shared fields happen on that
     * thread, not on the decoding thread.
     */
    public VideoSpeedController(int weight, int height, float reportInterval,
                               float playbackRate, String fileName, Activity activity) {
        this.weight = weight;
        this.height = height;
        this.reportInterval = reportInterval;
        this.playbackRate = playbackRate;
        this.fileName = fileName;
        this.activity = activity;
        this.application = (BaseApplication) activity.getApplication();
        bandMessenger = new Messenger(new BandStepHandler(this));
        sensorMessenger = new Messenger(new SensorDataHandler(this));
        deviceManager = BandManager.getInstance();
    }

    public float getCalories() {
        return calories;
    }

    /**
     * Start to decode the video and compute the speed
     *
     * @param surface   The surface which display the video
     * @param uiHandler The handler which is from activity
     */
    public void startDecoding(Surface surface, Handler uiHandler) {
        // With no storage directory the method returns before any messenger is contacted, before
        // mode is set and before stopped is cleared, so no decoding thread starts.
        if (FileUtil.getStorageDir(activity) == null) {
            return;
        }
        // The sensor is connected
        if (deviceManager.isSensorConnected()) {
            Message message;
            try {
                // A what=2 message with sensorMessenger as replyTo is how SensorDataHandler
                // becomes the receiver of sensor readings.
                message = Message.obtain();
                message.what = 2;
                message.replyTo = sensorMessenger;
                deviceManager.getSensorMessenger().send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // mode is "sensor" with only the sensor, "all" with both devices and "band" with only
            // the band; with neither connected mode keeps its previous value, which is null on a
            // new controller.
            if (!deviceManager.isBandConnected()) {
                mode = "sensor";
            } else {
                mode = "all";
                try {
                    // In "all" mode the band gets -1 and 17, both carrying bandMessenger;
                    // BandStepHandler reads replies with what 17 as heart rate in arg1.
                    message = Message.obtain();
                    message.what = -1;
                    message.replyTo = bandMessenger;
                    deviceManager.getBandMessenger().send(message);
                    message = Message.obtain();
                    message.what = 17;
                    message.replyTo = bandMessenger;
                    deviceManager.getBandMessenger().send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (deviceManager.isBandConnected()) {
                mode = "band";
                Message message;
                try {
                    // In band-only mode -1 carries the reply messenger, while 7 and 17 are sent
                    // without one.
                    message = Message.obtain();
                    message.what = -1;
                    message.replyTo = bandMessenger;
                    deviceManager.getBandMessenger().send(message);
                    message = Message.obtain();
                    message.what = 7;
                    deviceManager.getBandMessenger().send(message);
                    message = Message.obtain();
                    message.what = 17;
                    deviceManager.getBandMessenger().send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        // stopped is cleared before the thread starts, because the decode loop and its finally
        // block read it to decide whether to go on and whether to restart.
        stopped = false;
        this.uiHandler = uiHandler;
        // The file is kept on disk without its last four characters: for fileName "run.mp4",
        // "twoScene/run" is renamed to "twoScene/run.mp4" so the extractor can open it by
        // fileName. A failed rename is only logged and decoding still starts.
        File twoSceneFileName = new File(FileUtil.getStorageDir(activity) + "twoScene/" + fileName.substring(0, fileName.length() - 4));
        File videoFile = new File(FileUtil.getStorageDir(activity) + "twoScene/", fileName);
        if (twoSceneFileName.renameTo(videoFile)) {
            Log.i(TAG, "Add .mp4 to video file " + fileName + " has success");
        } else {
            Log.w(TAG, "Add .mp4 to video file " + fileName + " fail!");
        }
        // uiHandler has to be assigned before this line because the thread posts its reports and
        // exit message to it.
        new VideoDecodeThread(surface).start();
    }

    public float getDistance() {
        return distance;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public String getMode() {
        return mode;
    }

    public void stop() {
        // Setting the flag first makes the decode loop queue its next sample as end of stream and
        // leave. stop does not wait for the thread, which releases the codec by itself.
        stopped = true;
        // Renames "run.mp4" back to "run", undoing the rename done in startDecoding.
        File videoFileName = new File(FileUtil.getStorageDir(activity) + "twoScene/" + fileName);
        File twoSceneFileName = new File(FileUtil.getStorageDir(activity) + "twoScene/", fileName.substring(0, fileName.length() - 4));
        if (videoFileName.renameTo(twoSceneFileName)) {
            Log.i(TAG, "Remove .mp4 to video file " + fileName + " has success");
        } else {
            Log.w(TAG, "Remove .mp4 to video file " + fileName + " fail!");
        }
        Message message;
        // Each messenger is contacted only when the manager still returns one. The band receives
        // 8, 18 and last -2, which carries the same bandMessenger given in startDecoding.
        if (deviceManager.getSensorMessenger() != null) {
            try {
                message = Message.obtain();
                message.what = 3;
                deviceManager.getSensorMessenger().send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (deviceManager.getBandMessenger() != null) {
            try {
                message = Message.obtain();
                message.what = 8;
                deviceManager.getBandMessenger().send(message);
                message = Message.obtain();
                message.what = 18;
                deviceManager.getBandMessenger().send(message);
                message = Message.obtain();
                message.what = -2;
                message.replyTo = bandMessenger;
                deviceManager.getBandMessenger().send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decode the video and compute the speed
     */
    private class VideoDecodeThread extends Thread {

        /**
         * Kept so that a restarted thread renders to the same surface.
         */
        private Surface surface;

        private VideoDecodeThread(Surface surface) {
            this.surface = surface;
        }

        @Override
        public void run() {
            MediaExtractor extractor = new MediaExtractor();
            MediaCodec mediaCodec = null;
            // decodeTime adds up the sleep times of rendered frames in ms, not wall-clock time,
            // and it alone drives reporting.
            int decodeTime = 0;
            try {
                extractor.setDataSource(FileUtil.getStorageDir(activity) + "twoScene/" + fileName);
                MediaFormat format = null;
                int trackIndex = 0;
                // The loop stops at the first track whose MIME type starts with "video". format is
                // null only when the file has no tracks; the method then returns through the
                // finally block.
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    format = extractor.getTrackFormat(i);
                    if (format.getString(MediaFormat.KEY_MIME).startsWith("video")) {
                        trackIndex = i;
                        break;
                    }
                }
                // get the video format
                if (format != null) {
                    Log.i(TAG, "The format is " + format.toString());
                    extractor.selectTrack(trackIndex);
                } else {
                    return;
                }
                int count = 0;
                MediaCodec.BufferInfo bufferInfo;
                // The decoder is created for H.264 whatever the track reports and is configured
                // with the track format and the surface, so decoded frames go straight to the
                // screen.
                String mime = "video/avc";
                mediaCodec = MediaCodec.createDecoderByType(mime);
                mediaCodec.configure(format, surface, null, 0);
                mediaCodec.start();
                int sleepTime;
                int lastReportingTimeForSpeed = 0;
                // reportInterval counts reports per second, so a value of 2 gives 500 ms of summed
                // sleep between reports.
                int reportingIntervalTime = (int) (1000.0f / reportInterval);
                int inIndex;
                // A negative timeout makes dequeueInputBuffer block until an input buffer is free.
                long timeout = -1;
                while (true) {
                    // speed is read once per iteration because the handlers may change it at any
                    // moment. At speed 10 and playbackRate 1 a frame waits 1000 / 10 = 100 ms;
                    // doubling the speed halves the wait.
                    double currentSpeed = speed;
                    if (currentSpeed != 0) {
                        sleepTime = (int) (1000.0d / (currentSpeed * playbackRate));
                    } else {
                        // With zero speed and no stop the loop goes round again without decoding,
                        // so playback holds until a non-zero speed arrives. Once stopped, a fixed
                        // pace of 20 per second (50 ms at rate 1) is used so the loop can queue
                        // the last sample and exit.
                        if (stopped) {
                            sleepTime = (int) (1000.0f / (playbackRate * 20.0f));
                        } else {
                            continue;
                        }
                    }
                    ByteBuffer[] buffers = mediaCodec.getInputBuffers();
                    inIndex = mediaCodec.dequeueInputBuffer(timeout);
                    ByteBuffer byteBuffer = buffers[inIndex];
                    // A negative count means no more samples. The loop breaks, the finally block
                    // releases everything, and unless stopped a new thread starts again from the
                    // first sample.
                    int readCount = extractor.readSampleData(byteBuffer, 0);
                    if (readCount < 0) {
                        Log.w(TAG, "The read count from extractor is " + readCount);
                        // No more samples, finish this round
                        break;
                    } else if (readCount == 0) {
                        Log.w(TAG, "The read count from extractor is zero!");
                        // An empty sample is still queued with its timestamp, so the input buffer
                        // taken above goes back to the codec, and then the extractor moves on.
                        mediaCodec.queueInputBuffer(inIndex, 0, 0, extractor.getSampleTime(), 0);
                        extractor.advance();
                        continue;
                    } else {
                        // put the video data into the MediaCodec
                        if (stopped) {
                            Log.i(TAG, "Decode the last frame");
                            // After stop, the current sample is queued with the end-of-stream
                            // flag. The output side is skipped and the loop ends at the stopped
                            // check below.
                            mediaCodec.queueInputBuffer(inIndex, 0, readCount, extractor.getSampleTime(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            mediaCodec.queueInputBuffer(inIndex, 0, readCount, extractor.getSampleTime(), 0);
                        }
                        extractor.advance();
                    }
                    int outIndex;
                    if (!stopped) {
                        bufferInfo = new MediaCodec.BufferInfo();
                        // Get a decoded frame if one is ready
                        outIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 35);
                        switch (outIndex) {
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                Log.w(TAG, "dequeueOutputBuffer() time out!");
                                break;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                Log.w(TAG, "Info output format changed! The format is " + mediaCodec.getOutputFormat());
                                break;
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                Log.d(TAG, "Info output buffers changed");
                                break;
                            default:
                                // Render the frame and wait according to the speed
                                mediaCodec.releaseOutputBuffer(outIndex, true);
                                count++;
                                try {
                                    sleep(sleepTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                decodeTime += sleepTime;
                                //Send the message to activity
                                if (decodeTime - lastReportingTimeForSpeed >= reportingIntervalTime) {
                                    RecordInfo recordInfo = new RecordInfo();
                                    recordInfo.setCount(count);
                                    recordInfo.setRank(heartRate);
                                    recordInfo.setDistance(distance);
                                    recordInfo.setLabel(speedText);
                                    recordInfo.setCalories(calories);
                                    Message message = Message.obtain();
                                    message.what = 3;
                                    message.obj = recordInfo;
                                    uiHandler.sendMessage(message);
                                    lastReportingTimeForSpeed = decodeTime;
                                }
                        }
                    }
                    if (stopped) {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Setting stopped here keeps the finally block from starting a new thread after an
                // I/O failure.
                stopped = true;
            } finally {
                extractor.release();
                Log.i(TAG, "The media extractor has release");
                if (mediaCodec != null) {
                    mediaCodec.stop();
                    mediaCodec.release();
                    Log.i(TAG, "The mediaCodec has release");
                }
                // what=4 reaches the UI handler on every exit of the thread, including each loop
                // restart.
                Message message = Message.obtain();
                message.what = 4;
                uiHandler.sendMessage(message);
                // The video loops by starting a fresh thread after every exit not caused by
                // stop(), including end of samples and a missing track but not an IOException; count and
                // decodeTime start again at zero in the new thread.
                if (!stopped) {
                    new VideoDecodeThread(surface).start();
                }
            }

        }
    }

    /**
     * Handles the step info and the heart rate from the band
     */
    private static class BandStepHandler extends Handler {

        /**
         * A weak reference, so a queued message does not keep the controller alive; messages that
         * arrive after it is collected are dropped.
         */
        private WeakReference<VideoSpeedController> owner;
        /**
         * baseDistance and baseCalories stay at the first reading, so distance and calories are
         * totals since then. baseSteps moves to each new reading, so speed comes from the steps
         * between two readings.
         */
        private int baseSteps;
        private int baseDistance;
        private double lastSpeed;
        private float baseCalories;
        private boolean firstReading = true;

        private BandStepHandler(VideoSpeedController controller) {
            owner = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoSpeedController controller = owner.get();
            if (controller == null) {
                return;
            }
            switch (msg.what) {
                case 11:
                    BandStepInfo bandStepInfo = (BandStepInfo) msg.getData().getSerializable("stepInfo");
                    if (bandStepInfo != null) {
                        int newSteps = bandStepInfo.getSteps();
                        int newDistance = bandStepInfo.getDistance();//meter
                        float newCalories = (float) bandStepInfo.getCalories();
                        // The first reading only sets the baselines; nothing is computed until the
                        // second one.
                        if (firstReading) {
                            baseSteps = newSteps;
                            baseDistance = newDistance;
                            baseCalories = newCalories;
                            firstReading = false;
                        } else {
                            // Band distance is in meters and becomes km: 1500 m past the base
                            // gives 1.5.
                            controller.distance = ((float) (newDistance - baseDistance)) / 1000;
                            // The step delta is multiplied by the estimated step length, divided
                            // by 100 and multiplied by 3.6. For 10 new steps and an estimate of 70
                            // that is 10 * 70 / 100 * 3.6 = 25.2, and the playback speed is five
                            // times that, 126.
                            float speed = (newSteps - baseSteps) * StepUtil.estimateStepLength(controller.height) / 100.0f * 3.6f;
                            controller.speed = speed * 5;
                            Log.i(TAG, "The true speed is " + speed + " km/h and speed is " + controller.speed + " km/h");
                            BigDecimal bigDecimal;
                            // When the value repeats the previous reading and is not zero, a
                            // random tenth from 0.0 to 0.9 is added before rounding half up to one
                            // decimal, so a steady 8.0 shows between 8.0 and 8.9. Otherwise the
                            // value is only rounded.
                            if (lastSpeed == speed && speed != 0) {
                                Random random = new Random();
                                int nextInt = random.nextInt(10);
                                bigDecimal = new BigDecimal(nextInt / 10.0 + speed).setScale(1, 4);
                                controller.speedText = bigDecimal.toString();
                            } else {
                                bigDecimal = new BigDecimal(speed).setScale(1, 4);
                                controller.speedText = bigDecimal.toString();
                            }
                            lastSpeed = speed;
                            // A zero speed also sends what=2 to the UI handler, while the decode
                            // loop holds on the zero speed.
                            if (controller.speed == 0) {
                                Message message = Message.obtain();
                                message.what = 2;
                                controller.uiHandler.sendMessage(message);
                            }
                            controller.calories = newCalories - baseCalories;
                            // maxSpeed keeps the unscaled value, not the fivefold playback speed.
                            if (speed > controller.maxSpeed) {
                                controller.maxSpeed = speed;
                            }
                            baseSteps = newSteps;
                        }
                    }
                    break;
                case 17:
                    // Heart rate arrives in arg1 and goes into the next RecordInfo built by the
                    // decoding thread.
                    controller.heartRate = msg.arg1;
                    break;
            }
        }
    }

    /**
     * Handles the step data from the sensor
     */

    private static class SensorDataHandler extends Handler {

        private WeakReference<VideoSpeedController> owner;
        /**
         * baseArg is the counter at the start or after a reset, and lastArg is the previous
         * reading. lastSpeed, previousSpeed and speedBeforeLast hold the last three km/h readings,
         * newest first. lastOutputSpeed is the previous smoothed value used for the repeat check.
         */
        private int baseArg;
        private int lastArg;
        private double lastSpeed;
        private double previousSpeed;
        private double speedBeforeLast;
        private double lastOutputSpeed;
        private boolean firstReading = true;


        private SensorDataHandler(VideoSpeedController controller) {
            owner = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoSpeedController controller = owner.get();
            if (controller == null) {
                return;
            }
            switch (msg.what) {
                case 4:
                    int newArg = msg.arg1;
                    // The first reading, or a counter lower than the previous one, rebases both
                    // base and last to it and computes nothing, so a counter restart never gives a
                    // negative delta.
                    if (firstReading || newArg < lastArg) {
                        baseArg = newArg;
                        lastArg = newArg;
                        firstReading = false;
                    } else {
                        //Count the distance
                        controller.distance = (float) (newArg - baseArg) * BaseApplication.levelFactor / 1000 * 0.725f;
                        //The speed is the average of lastSpeed, previousSpeed and currentSpeed
                        float speed = ((float) (newArg - lastArg)) * BaseApplication.levelFactor * 0.97f;
                        // Distance uses the count since baseArg and speed the count since lastArg,
                        // both scaled by levelFactor. speed is the unscaled value used for
                        // calories; currentSpeed is the km/h value kept in history and maxSpeed.
                        float currentSpeed = speed * 3.6f;
                        double averageSpeed;
                        // Zero readings decay the shown speed. At level 3, after a reading of 12
                        // the next zeros show 12, 12, 6 and then 0, as the history shifts. At
                        // other levels they show 6 and then 0.
                        if (speed == 0) {
                            if (controller.application.getSportLevel() == 3) {
                                if (lastSpeed != 0) {
                                    averageSpeed = lastSpeed;
                                } else if (previousSpeed != 0) {
                                    averageSpeed = previousSpeed;
                                } else {
                                    averageSpeed = speedBeforeLast / 2;
                                }
                            } else {
                                averageSpeed = lastSpeed / 2;
                            }
                        } else {
                            // A non-zero reading is averaged with the two before it: 6, 9 and 12
                            // give 9.
                            averageSpeed = (previousSpeed + lastSpeed + currentSpeed) / 3;
                        }
                        controller.speed = averageSpeed;
                        Log.i(TAG, "The true speed is " + currentSpeed + " km/h" + " and speed is " + controller.speed);
                        BigDecimal bigDecimal;
                        // The repeat check compares with the last smoothed value. The value is
                        // rounded first and then gets a random tenth, so a repeated 9.0 shows 9.0
                        // to 9.9.
                        if (lastOutputSpeed == controller.speed && controller.speed != 0) {
                            bigDecimal = new BigDecimal(controller.speed).setScale(1, 4);
                            Random random = new Random();
                            int nextInt = random.nextInt(10);
                            bigDecimal = new BigDecimal(bigDecimal.doubleValue() + nextInt / 10.0).setScale(1, 4);
                            controller.speedText = bigDecimal.toString();
                        } else {
                            bigDecimal = new BigDecimal(controller.speed).setScale(1, 4);
                            controller.speedText = bigDecimal.toString();
                        }
                        // If the sport level is 3, the shown speed is capped at 18.x
                        if (controller.application.getSportLevel() == 3 && controller.speed > 18) {
                            bigDecimal = new BigDecimal(18);
                            Random random = new Random();
                            int nextInt = random.nextInt(10);
                            bigDecimal = new BigDecimal(bigDecimal.doubleValue() + nextInt / 10.0).setScale(1, 4);
                            controller.speedText = bigDecimal.toString();
                        }
                        // The history shifts only after the average, so the average uses earlier
                        // readings. lastSpeed gets the raw km/h value, not the average.
                        speedBeforeLast = previousSpeed;
                        previousSpeed = lastSpeed;
                        lastSpeed = currentSpeed;
                        lastOutputSpeed = controller.speed;
                        if (controller.speed == 0) {
                            Message message = Message.obtain();
                            message.what = 2;
                            controller.uiHandler.sendMessage(message);
                        }
                        // Count the calories
                        if (controller.application.getSportLevel() == 3) {
                            controller.calories += (speed * controller.weight * 1.96f / 4200) * 0.366 * 2.7;
                        } else {
                            controller.calories += 0.366 *
                                    (speed * controller.weight * 1.96f / 4200);
                        }
                        // lastArg moves only after a normal reading, so the next delta is measured
                        // from this one.
                        lastArg = newArg;
                        if (currentSpeed > controller.maxSpeed) {
                            controller.maxSpeed = currentSpeed;
                        }
                    }
                    break;
                case 5:
                    // Here arg1 is a per-reading value, not a running counter; the first message
                    // is ignored and distance accumulates with no base.
                    int stepNumber = msg.arg1;
                    if (firstReading) {
                        firstReading = false;
                    } else {
                        //Count the distance
                        controller.distance += (float) stepNumber / 1000000;
                        //The speed is the average of lastSpeed, previousSpeed and currentSpeed
                        float currentSpeed = (float) stepNumber / 1000;
                        float speed = currentSpeed * 3.6f;
                        double averageSpeed;
                        // Same zero-speed decay and three-reading average as case 4, applied to
                        // the km/h history.
                        if (currentSpeed == 0) {
                            if (controller.application.getSportLevel() == 3) {
                                if (lastSpeed != 0) {
                                    averageSpeed = lastSpeed;
                                } else if (previousSpeed != 0) {
                                    averageSpeed = previousSpeed;
                                } else {
                                    averageSpeed = speedBeforeLast / 2;
                                }
                            } else {
                                averageSpeed = lastSpeed / 2;
                            }
                        } else {
                            averageSpeed = (previousSpeed + lastSpeed + speed) / 3;
                        }
                        controller.speed = averageSpeed;
                        Log.i(TAG, "The true speed is " + speed + " km/h" + " and speed is " + controller.speed);
                        BigDecimal bigDecimal;
                        if (lastOutputSpeed == controller.speed && controller.speed != 0) {
                            bigDecimal = new BigDecimal(controller.speed).setScale(1, 4);
                            Random random = new Random();
                            int nextInt = random.nextInt(10);
                            bigDecimal = new BigDecimal(bigDecimal.doubleValue() + nextInt / 10.0).setScale(1, 4);
                            controller.speedText = bigDecimal.toString();
                        } else {
                            bigDecimal = new BigDecimal(controller.speed).setScale(1, 4);
                            controller.speedText = bigDecimal.toString();
                        }
                        // If the sport level is 3, the shown speed is capped at 18.x
                        if (controller.application.getSportLevel() == 3 && controller.speed > 18) {
                            bigDecimal = new BigDecimal(18);
                            Random random = new Random();
                            int nextInt = random.nextInt(10);
                            bigDecimal = new BigDecimal(bigDecimal.doubleValue() + nextInt / 10.0).setScale(1, 4);
                            controller.speedText = bigDecimal.toString();
                        }
                        // The history shifts the same way as in case 4; lastSpeed gets the raw
                        // km/h value.
                        speedBeforeLast = previousSpeed;
                        previousSpeed = lastSpeed;
                        lastSpeed = speed;
                        lastOutputSpeed = controller.speed;
                        if (controller.speed == 0) {
                            Message message = Message.obtain();
                            message.what = 2;
                            controller.uiHandler.sendMessage(message);
                        }
                        // Count the calories
                        if (controller.application.getSportLevel() == 3) {
                            controller.calories += (currentSpeed * controller.weight * 1.96f / 4200) * 0.366 * 2.7;
                        } else {
                            controller.calories += 0.366 *
                                    (currentSpeed * controller.weight * 1.96f / 4200);
                        }

                        // maxSpeed tracks the raw km/h value, not the smoothed one.
                        if (speed > controller.maxSpeed) {
                            controller.maxSpeed = speed;
                        }
                    }
                    break;
            }
        }
    }
}
