/*
 * Receives Firebase Cloud Messaging pushes and shows the title and body of each message's
 * notification payload in an AppHelper dialog that has a fixed close-button label.
 */
package com.solleza.benfeito;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    public MyFirebaseMessagingService()
    {
    }

    @Override
    public void onDeletedMessages()
    {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);
        // Both texts come from the notification part of the message, and the third argument is the
        // dialog's button label.
        AppHelper.showDialog(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody(),"بستن");
    }
}
