/*
 * AspectJ aspect that reroutes push message delivery when no activity is resumed. Advice after any
 * onResume() or onDestroy() call flips the shared static isDestory flag. Advice before a call to
 * onReceiveMessageData(Context, GTTransmitMessage) checks the flag; while it is true, the aspect
 * handles the message itself and then throws to stop the intercepted call. Handling turns the
 * payload into a PushMessage, sends a notification-creation intent and stores the message with
 * APSFeatureImpl.
 */
package com.mirilin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.igexin.sdk.message.GTTransmitMessage;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.aps.APSFeatureImpl;
import io.dcloud.feature.aps.PushMessage;
import io.dcloud.feature.apsGt.GTNormalIntentService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

@Aspect
public class AspectApp {

    @After("call(* onResume())")
    public void onActivityResumeAfter(JoinPoint point) throws Throwable {
        isDestory = false;
    }

    @After("call(* onDestroy())")
    public void onActivityDestroyAfter(JoinPoint point) throws Throwable {
        isDestory=true;
    }
    /**
     * Starts true, so messages that arrive before the first onResume() call are handled here. The
     * pointcuts match any onResume()/onDestroy() call, not only those of one activity.
     */
    private static boolean isDestory=true;
    /**
     * The within exclusion keeps the aspect's own call in this advice from matching again and
     * recursing.
     */
    @Before("call(* onReceiveMessageData( android.content.Context, com.igexin.sdk.message.GTTransmitMessage)) && !within(com.mirilin.sdk.AspectApp)")
    public void onReceiveMessageBefore(JoinPoint point) throws Throwable {
        Context context = (Context) point.getArgs()[0];
        if (isDestory){
            onReceiveMessageData(context, (GTTransmitMessage) point.getArgs()[1]);
            // Throwing from before-advice keeps the intercepted call from running; the exception
            // then reaches that call's caller.
            throw new IllegalStateException("return");
        }

    }

    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        byte[] payload = message.getPayload();
        if (payload != null) {
            // The payload is decoded with the platform default charset; a null or empty payload is
            // dropped without any intent or storage.
            String messageJSONString = new String(payload);
            if (!PdrUtil.isEmpty(messageJSONString)) {
                Logger.e("AspectApp", "onReceiveMessageData -> msg data= " + messageJSONString);
                String runningAppid = BaseInfo.sDefaultBootApp;
                PushMessage msg = new PushMessage(messageJSONString, runningAppid, new GTNormalIntentService().a(context));
                delFinishAfter(context,msg);
                APSFeatureImpl.addPushMessage(context, runningAppid, msg);

            }


        }
    }

    private final static String TAG = "AspectApp";

    private void delFinishAfter(Context context, PushMessage msg) {
        Intent intent = new Intent(APSFeatureImpl.CREATE_NOTIFICATION);
        intent.putExtras(msg.toBundle());
        if (BaseInfo.isForQihooHelper(context)) {
            intent.setClassName(context.getPackageName(), "io.dcloud.streamdownload.DownloadService");
            context.startService(intent);
            Log.d(TAG, "startService=delFinishAfter");
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                intent.addFlags(0x01000000);
            context.sendBroadcast(intent);
        }
    }
}
