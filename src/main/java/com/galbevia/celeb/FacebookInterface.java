/*
 * Bridges Facebook login and friend lists to the native game layer. registerLoginCallback hooks
 * the shared callback manager. On a successful login it fetches the user's profile with a me
 * request and hands it to AppActivity, asks again for any permissions declined in this login, and
 * clears the native in-progress flag. getFbFriends builds up to two unsent Graph requests, one for
 * app friends and one for invitable friends, and runs them as one batch. Each callback flattens
 * its result with createFBData and passes the JSON text to native code on the GL thread through
 * setAppFriendsData or setInvitableFriendsData. Once getFbFriends runs its task, each list path
 * ends in one delivery, which is an empty array when nothing was gathered.
 */
package com.galbevia.celeb;

import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInterface {
	private static final String TAG = "Cocos2dxFacebookInterface";
	
	/**
	 * Results reach these callbacks only through AppActivity.callbackManager, so that must be the
	 * manager the activity forwards its results to.
	 */
	public static void registerLoginCallback() {
        LoginManager.getInstance().registerCallback(AppActivity.callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult loginResult) {
                Log.d(TAG, "Android FB Login got access token");

                // The me request is only built here; it is sent further down, after its fields
                // parameter is set.
                GraphRequest request = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                // The token is read again inside the callback because it can
                                // change between login and completion. A null object or a null
                                // token reports a failed login instead.
                                AccessToken accessToken=AccessToken.getCurrentAccessToken();
                                // graphRequest succeeded, and AccessToken.getCurrentAccessToken() is not null
                                if(object!=null && accessToken!=null) {
                                    // Workflow when no errors presents
                                    Log.d(TAG, "Android FB Login successfull");
                                    // optString returns "" for absent keys, so missing fields are
                                    // passed on as empty strings rather than null.
                                    String SNUID=object.optString("id");
                                    String first_name=object.optString("first_name");
                                    String last_name=object.optString("last_name");
                                    String email="";
                                    // picture_url stays empty because the requested fields do not
                                    // include picture.
                                    String picture_url="";


                                    if (object.optString("email") != null) {
                                        email = object.optString("email");
                                    }


                                    Log.e("Dana",SNUID+" "+first_name+" "+email);



                                    // The token string goes with the profile values, and the id
                                    // fills two argument positions.
                                    AppActivity.getInstance().setPersonalizedFBData(false,1,accessToken.getToken(),first_name,last_name,
                                            SNUID,SNUID,email,picture_url);
                                }else{
                                    // Workflow when errors presents
                                    AppActivity.getInstance().onFacebookLogin(false);
                                }
                            }
                        });
                // Should check for declined permissions and request again
                Set<String> declinedPermissions = loginResult.getRecentlyDeniedPermissions();
                // Only when this login left some permissions denied does it start a new
                // read-permission login for the token's declined set, posted to the GL thread.
                if (declinedPermissions != null && !declinedPermissions.isEmpty()) {
                    AppActivity.getInstance().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginManager.getInstance().logInWithReadPermissions(
                                    AppActivity.getInstance(),
                                    new ArrayList<String>(AccessToken.getCurrentAccessToken().getDeclinedPermissions()));
                        }
                    });
                }
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,first_name,last_name,link,gender,birthday,email");
                request.setParameters(parameters);
                request.executeAsync();
                // Clears the native in-progress flag as soon as the profile request is queued, not
                // when it completes. The login outcome arrives later through setPersonalizedFBData
                // or onFacebookLogin.
                AppActivity.getInstance().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        AppActivity.nativeSetRequestInProgress(false);
                    }
                });
            }

            // Cancel and error both report a failed login through onFacebookLogin(false).
            @Override
            public void onCancel() {
                Log.d(TAG, "Android FB Login cancelled");
                AppActivity.getInstance().onFacebookLogin(false);
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "Android FB Login error "+error.toString());
                AppActivity.getInstance().onFacebookLogin(false);
            }

        });
    }
	
	/**
	 * Builds and sends the batch on the UI thread. Only non-null requests are added, because a
	 * null means that helper has already delivered an empty list. If neither request is added, the
	 * batch is never executed.
	 */
	public static void getFbFriends(){
		Log.d(TAG, "getFbFriends -> ");
		AppActivity appActivity = AppActivity.getInstance();

		if(appActivity != null){
			appActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GraphRequestBatch requestBatch=  new GraphRequestBatch();
					GraphRequest request;
					boolean requestInBatch=false;
					request=getAppFriends();
					if(request!=null){
						Log.d(TAG, "getFbFriends -> getAppFriends is not null");
						requestBatch.add(request);
						requestInBatch=true;
					}
					request=getInvitableFriends();
					if(request!=null){
						Log.d(TAG, "getFbFriends -> getInvitableFriends is not null");
						requestBatch.add(request);
						requestInBatch=true;

					}
					if(requestInBatch) {
						Log.d(TAG, "getFbFriends -> will execute batch");
						requestBatch.executeAsync();
					}
				}
			});
		}else{
			Log.e(TAG, "AppActivity instance not initialized");
		}
	}
	
	/**
	 * Returns the invitable-friends request unsent, because executeAsync is false, so the caller
	 * can batch it. Without a token that holds user_friends, it delivers an empty array at once
	 * and returns null.
	 */
	private static GraphRequest getInvitableFriends(){
		Log.d(TAG, "getInvitableFriends -> ");
        final JSONArray outputArray=new JSONArray();
        GraphRequest invitableRequest=null;
		final AccessToken accessToken=AccessToken.getCurrentAccessToken();
		if(accessToken!=null && accessToken.getPermissions().contains("user_friends")) {
            Log.d(TAG, "getInvitableFriends -> valid accessToken");
			invitableRequest=paginateInvitableFriends("/me/invitable_friends",accessToken,outputArray,false);
        }else{
            Log.e(TAG, "getInvitableFriends -> accessToken invalid or no permissions");
            setInvitableFriendsData(outputArray);
        }
        return invitableRequest;
    }
	
	/**
	 * Wraps a Graph path request whose callback fills outputArray and then delivers it once,
	 * whatever the outcome. With executeAsync true it sends the request at once without
	 * parameters. With false it sets fields and a limit of 2000 and returns the request unsent.
	 */
	private static GraphRequest paginateInvitableFriends(String url, final AccessToken accessToken, final JSONArray outputArray,boolean executeAsync){
		GraphRequest invitableRequest  =   GraphRequest.newGraphPathRequest(
				accessToken,
				url,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						if(response!=null)
						{
							Log.d(TAG, "paginateInvitableFriends -> got response");
							FacebookRequestError error = response.getError();
							if(error!=null){
								Log.e(TAG, "Facebook paginateInvitableFriends: -> " +  error.toString());
								setInvitableFriendsData(outputArray);
							}else{
								// This is a reference comparison. Results are kept only if the
								// token object that built the request is still the current one;
								// otherwise the data is dropped and the array is delivered without
								// them.
								if(accessToken==AccessToken.getCurrentAccessToken()) {
                                    Log.d(TAG, "paginateInvitableFriends -> accessToken match");
									JSONObject dataObj = response.getJSONObject();
									// Passing true to createFBData also drops entries whose joined
									// first and last names repeat.
									if(dataObj.optJSONArray("data")!=null) {
										JSONArray dataArray = dataObj.optJSONArray("data");
										createFBData(dataArray,outputArray,true);
									}else{
										Log.e(TAG, "Facebook paginateInvitableFriends -> no data found ->" + dataObj.toString() );
									}
									setInvitableFriendsData(outputArray);
								}else{
									Log.e(TAG, "Facebook getInvitableFriends -> access token mismatch");
									setInvitableFriendsData(outputArray);
								}
							}
						}else{
							// Handle null response
							Log.e(TAG, "Facebook getInvitableFriends -> response is null");
							setInvitableFriendsData(outputArray);
						}
					}
				}
		);
		if(executeAsync){
			invitableRequest.executeAsync();
		}else{
			Bundle params  = new Bundle();
			params.putString("fields", "id,first_name,last_name,picture,user_birthday");
			params.putString("limit", "2000");
			invitableRequest.setParameters(params);
		}
		return invitableRequest;
	}
	
	/**
	 * Builds the request for friends who use the app and leaves it unsent for the batch, with a
	 * page limit of 2000. When the token or the user_friends permission is missing, it delivers an
	 * empty array and returns null.
	 */
	private static GraphRequest getAppFriends(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		GraphRequest appFriendsRequest=null;
		final JSONArray outputArray=new JSONArray();
		Log.d(TAG,"getAppFriends ->");
		if(accessToken!=null && accessToken.getPermissions().contains("user_friends")) {
            Log.d(TAG, "getAppFriends -> valid accessToken");
			appFriendsRequest = GraphRequest.newMyFriendsRequest(
					accessToken,
					new GraphRequest.GraphJSONArrayCallback() {
						@Override
						public void onCompleted(
								JSONArray data,
								GraphResponse response) {
                            Log.d(TAG, "getAppFriends -> completed request");
                            if (response != null) {
                                FacebookRequestError error = response.getError();
                                if (error != null) {
                                    Log.e(TAG, "Facebook getAppFriends -> error -> " +  error.toString());
                                    setAppFriendsData(outputArray);
                                } else {
                                    // ignore results for a token that is no longer current
                                    if (accessToken == AccessToken.getCurrentAccessToken()) {
                                        // A null data array still falls through to deliver the
                                        // empty outputArray.
                                        if (data != null) {
                                            Log.d(TAG, "getAppFriends -> dataArray is not null");
											createFBData(data,outputArray, false);
                                        }
                                        setAppFriendsData(outputArray);
                                    } else {
                                        Log.e(TAG, "Facebook getInvitableFriends -> access token mismatch");
                                        setAppFriendsData(outputArray);
                                    }
                                }
                            } else {
                                // Handle null response
                                Log.e(TAG, "Facebook getInvitableFriends ->  null response");
                                setAppFriendsData(outputArray);
                            }
                        }
					});
            Bundle params = new Bundle();
            params.putString("limit", "2000");
            appFriendsRequest.setParameters(params);
		}else{
            Log.e(TAG,"Facebook getAppFriends-> accessToken is null or user_friends permission not set");
            setAppFriendsData(outputArray);
		}
		return  appFriendsRequest;
	}
	
	/**
	 * Handles responses like paginateInvitableFriends, but sends the request at once and passes
	 * false to createFBData, so only repeated ids are dropped.
	 */
	private static void paginateAppFriends(String url, final AccessToken accessToken, final JSONArray outputArray ){
        GraphRequest appFriendsRequest   =   GraphRequest.newGraphPathRequest(
                accessToken,
                url,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if(response != null)
                        {
                            Log.d(TAG, "paginateAppFriends -> got response");
                            FacebookRequestError error = response.getError();
							if(error!=null){
								Log.e(TAG, "Facebook paginateAppFriends: -> " +  error.toString());
								setAppFriendsData(outputArray);
							}else{
                                if(accessToken==AccessToken.getCurrentAccessToken()) {
                                    Log.d(TAG, "paginateAppFriends -> accessToken match");
                                    JSONObject dataObj = response.getJSONObject();
                                    if(dataObj.optJSONArray("data")!=null) {
                                    	JSONArray dataArray = dataObj.optJSONArray("data");
										createFBData(dataArray,outputArray,false);
									}else{
                                    	Log.e(TAG, "Facebook paginateAppFriends -> no data found ->" + dataObj.toString() );
									}
									setAppFriendsData(outputArray);
                                }else{
                                    Log.e(TAG, "Facebook getInvitableFriends -> access token mismatch");
                                    setAppFriendsData(outputArray);
                                }
                            }
                        }else{
                            // Handle null response
                            Log.e(TAG, "paginateAppFriends -> response is null");
                            setAppFriendsData(outputArray);
                        }

                    }
                }
			);
        appFriendsRequest.executeAsync();
	}
	
	/**
	 * Appends one object per distinct non-empty id to outputArray: first_name (falling back to
	 * name), last_name, id and image_path from picture.data.url. For example, entries with ids
	 * "7", "7" and "" yield one object. With sortByDOB, entries whose joined first and last names
	 * were already seen are left out too.
	 */
	public static void createFBData(JSONArray dataArray,JSONArray outputArray, boolean sortByDOB){
		// idMap and nameMap are local, so duplicates are removed only within one call. Calling
		// again with the same outputArray can append an id that is already there.
		int count = dataArray.length();
		HashMap<String,Boolean> idMap=  new HashMap<String, Boolean>();
		HashMap<String,Boolean> nameMap =  new HashMap<String, Boolean>();
		for (int i = 0; i < count; i++) {
			// optJSONObject returns null for elements that are not objects, and those are skipped.
			JSONObject dataObj = dataArray.optJSONObject(i);
			if(dataObj!=null) {
				// The names are joined with no separator. For example, "Ann"+"Lee" and "An"+"nLee"
				// both give "AnnLee", so with sortByDOB the second entry is dropped.
				String name = dataObj.optString("first_name")+dataObj.optString("last_name");
				String id = dataObj.optString("id");
				if(!id.equals("") && !idMap.containsKey(id) && (!sortByDOB || !nameMap.containsKey(name))) {
					JSONObject j = new JSONObject();
					try {
						if(!dataObj.optString("first_name").isEmpty()){
							j.putOpt("first_name", dataObj.optString("first_name"));
						}else if(!dataObj.optString("name").isEmpty()){
							j.putOpt("first_name", dataObj.optString("name"));
						}
						if(!dataObj.optString("last_name").isEmpty()){
							j.putOpt("last_name", dataObj.optString("last_name"));
						}
						j.putOpt("id", id);
						JSONObject picture=dataObj.optJSONObject("picture");
						if(picture!=null){
							JSONObject data=picture.optJSONObject("data");
							if(data!=null) {
								String url = data.optString("url");
								j.putOpt("image_path", url);
							}
						}
						// An id and its name are marked as seen only after its object is built. An
						// entry that throws JSONException is left out and does not block a later
						// entry with the same id.
						idMap.put(id,true);
						nameMap.put(name,true);
						outputArray.put(j);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG,"FacebookInterface.createFBData -> error -> " + e.getMessage());
					}
				}

			}
		}
	}
	
	/**
	 * Native receiver for the app-friends JSON text.
	 */
	private static native void nativeSetAppFriends(String data);
	
	/**
	 * outputArray is serialised when the GL-thread task runs, not when it is posted. If
	 * AppActivity is not set, the data is only logged and never reaches native code.
	 */
	private static void setAppFriendsData(final JSONArray outputArray){
        AppActivity appActivity = AppActivity.getInstance();
		if(appActivity!=null) {
			appActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeSetAppFriends(outputArray.toString());
				}
			});
		}else{
			Log.e(TAG,"AppActivity instance not initialized");
		}
	}
	
	private static native void nativeSetInvitableFriends(String data);
	
	/**
	 * Works like setAppFriendsData, but feeds the invitable-friends receiver.
	 */
	private static void setInvitableFriendsData(final JSONArray outputArray){
		AppActivity appActivity = AppActivity.getInstance();
		if(appActivity!=null) {
			appActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeSetInvitableFriends(outputArray.toString());
				}
			});
		}else{
			Log.e(TAG,"AppActivity instance not initialized");
		}
	}
}
