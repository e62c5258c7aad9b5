/*
 * Shows Facebook game-request and link-share dialogs. initRequestFlow must run before
 * sendFacebookRequest, because it creates the single static GameRequestDialog that method shows,
 * and it registers a callback that only logs the outcome. An empty string argument means the
 * matching field is left unset.
 */
package com.galbevia.celeb;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

public class FacebookRequest
{
	/**
	 * Assigned only by initRequestFlow, and null until then.
	 */
	private static GameRequestDialog requestDialog;
	private static String TAG = "Cocos2dxFacebookRequest";

	public static void initRequestFlow(Activity activity, CallbackManager callbackManager)
	{


		requestDialog = new GameRequestDialog(activity);

		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>()
		{
			public void onSuccess(GameRequestDialog.Result result)
			{
				String id = result.getRequestId();
				Log.d(TAG, "Got callback from request " + id);
			}
			public void onCancel()
			{
				Log.d(TAG, "Request cancelled");
			}
			public void onError(FacebookException error)
			{
				Log.d(TAG, "Got error " + error.toString());
			}

		});

	}



	/**
	 * Hosted on AppActivity's instance. When the dialog cannot show link content, nothing is shown
	 * and no callback fires. Every argument must be non-null, since equals is called on each one.
	 */
	public static void openShareDialog(String title, String message,
			String imageURL, String contentURL)
	{

		ShareDialog shareDialog = new ShareDialog(AppActivity.getInstance());
		if (ShareDialog.canShow(ShareLinkContent.class)) {

			 ShareLinkContent.Builder linkContent = new ShareLinkContent.Builder();
			 if (!title.equals("")) {
				 linkContent.setContentTitle(title);
			 }
			 if (!message.equals("")) {
				 linkContent.setContentDescription(message);
			 }
			 if (!imageURL.equals("")) {
				 linkContent.setImageUrl(Uri.parse(imageURL));
				 Log.d("FacebookRequest", "Sharing Image: " + imageURL);
			 }
			 if (!contentURL.equals("")) {
				 linkContent.setContentUrl(Uri.parse(contentURL));
				 Log.d("FacebookRequest", "Sharing link: " + contentURL);
			 }
			 ShareLinkContent content = linkContent.build();
			 shareDialog.show(content);
		}
	}

	/**
	 * Restricts the recipients to friends who are not app users, unless a recipient is named.
     */
	public static void sendFacebookRequest(String title, String message,
			String userId, int action, String objectId,
			String dataJson)
	{
		GameRequestContent.Builder builder = new GameRequestContent.Builder();
		if (!title.equals("")) {
			builder.setTitle(title);
		}
		if (!message.equals("")) {
			builder.setMessage(message);
		}
		if (!userId.equals("")) {
			builder.setTo(userId);
		}
		// An action of 1 maps to ASKFOR and 2 maps to TURN; any other value keeps SEND, and for
		// SEND setActionType is never called.
		GameRequestContent.ActionType type = GameRequestContent.ActionType.SEND;
		if (action == 1) {
			type = GameRequestContent.ActionType.ASKFOR;
		} else if (action == 2) {
			type = GameRequestContent.ActionType.TURN;
		}
		if (type != GameRequestContent.ActionType.SEND) {
			builder.setActionType(type);
		}
		if (!objectId.equals("")) {
			builder.setObjectId(objectId);
		}
		if (!dataJson.equals("")) {
			builder.setData(dataJson);
		}
		// When no recipient is given, the dialog lists only friends who do not use the app.
		if (userId.equals("")) {
			builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
		}
		GameRequestContent content = builder.build();

		requestDialog.show(content);
	}
}
