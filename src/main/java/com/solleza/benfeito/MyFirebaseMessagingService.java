package com.solleza.benfeito;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    public MyFirebaseMessagingService()
    {
    }

    @Override
    public void a()
    {
        super.a();
    }

    @Override
    public void a(RemoteMessage remoteMessage)
    {
        super.a(remoteMessage);
        // Each incoming message is shown through AppHelper.showDialog after the base class handles
        // it.
        AppHelper.showDialog(remoteMessage.a().a(),remoteMessage.a().b(),"بستن");
    }
}
