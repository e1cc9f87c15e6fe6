/*
 * Dialog that signs a user in with Google and Firebase, then syncs practice progress with Firebase
 * Storage, or signs the user out. onStart acts on the mode argument and on whether a Firebase user
 * exists. signIn launches the Google screen; onActivityResult and firebaseAuthWithGoogle turn the
 * account into a Firebase sign-in, and startSync follows. checkForSavedProgress downloads the
 * stored file: on success UpdateDbTask writes it locally, and on failure
 * readProgressAndStartService uploads local progress through MyUploadService. Every path ends in
 * dismissAndDisconnect, which releases the googleApiClient and uploadReceiver fields that the
 * lifecycle methods also touch.
 */
package com.syritix.cna.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.storage.StorageReference;
import com.syritix.cna.ActivityHome;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.practice.R;

public class SignInFragment extends DialogFragment implements View.OnClickListener ,  GoogleApiClient.OnConnectionFailedListener  {

    /**
     * onStart reads the mode. 5 signs out a signed-in user, 10 starts sign-in at once for a
     * signed-out user, and any value with a signed-in user runs a sync.
     */
    public static SignInFragment newInstance(int mode) {

        SignInFragment signInFragment = new SignInFragment();

        // Supply mode is input as an argument.
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        signInFragment.setArguments(args);

        return signInFragment;
    }


    private FirebaseAuth firebaseAuth;

    private ProgressBar progressBar;

    private GoogleApiClient googleApiClient;
    private SignInButton signInButton;
    private TextView titleView;


    /**
     * Created and registered only in initBroadcastReceiver, which onStart calls when nobody is
     * signed in.
     */
    private BroadcastReceiver uploadReceiver;
    /**
     * Set when the receiver is registered and cleared by onStop, so onStop unregisters at most
     * once per registration.
     */
    private boolean receiverRegistered;
    /**
     * Set at the end of every onStart, so the one-time actions there run only on the dialog's
     * first start.
     */
    private boolean started;


    // 10 MB
    private final long maxDownloadSize=10 * 1024 * 1024;

    public SignInFragment() {

        // Required empty public constructor

    }



    /**
     * Only a URL with a non-empty authority counts as success and is stored with
     * saveProgressUrl. The dialog closes in both cases, and exceptions are only logged.
     */
    private void handleUploadResult(Intent intent) {
        try {

            // Error broadcasts carry a null Uri here, which takes the sync_fail branch.
            Uri progressUri = intent.getParcelableExtra("extra_download_url");
            AppUtils.logDebug("GoogleSingInFragment",""+progressUri);
            if(progressUri == null || TextUtils.isEmpty(progressUri.getAuthority())){
                AppUtils.showToast(getContext(), getString(R.string.sync_fail));
            }else {
                AppUtils.saveProgressUrl(getContext(), progressUri.toString());
                AppUtils.showToast(getContext(), getString(R.string.sync_successful));
            }
        dismissAndDisconnect();
        } catch (Exception e) {
            AppUtils.logError(e,"GoogleSingInFragment","Exception in onUploadResultIntent ");
            AppUtils.logErrorMessage("GoogleSingInFragment",e.getMessage());
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        AppUtils.logDebug("GoogleSingInFragment","firebaseAuthWithGoogle:" + acct.getId());

        try {
            // The ID token exists because initGoogleApiClient requests it with the web client id.
            // No access token is passed.
            com.google.firebase.auth.AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);


            firebaseAuth.signInWithCredential(credential)

                    .addOnCompleteListener(getActivity(), new OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                        @Override
                        public void onComplete(Task<com.google.firebase.auth.AuthResult> task) {
                            if (!task.isSuccessful()) {
                                showError(getString(R.string.auth_failed));

                            }else{
                                AppUtils.setMasteredFix(getContext(), true);
                                AppUtils.showToast(getContext() , getString(R.string.drawer_item6));
                                FirebaseUser user = firebaseAuth.getCurrentUser();

                                startSync(user);
                            }
                        }
                    });
        }catch(Exception e){
            AppUtils.logErrorMessage("GoogleSingInFragment",e.getMessage());
            AppUtils.logError(e,"GoogleSingInFragment",e.getMessage()+", firebaseAuthWithGoogle");
        }
    }

    private void startSync(FirebaseUser user){
        AppUtils.logDebug("GoogleSingInFragment","startSync");
        ((ActivityHome)getActivity()).refreshDrawer();

        // From here the user cannot cancel the dialog, which closes only through
        // dismissAndDisconnect.
        setCancelable(false);
        signInButton.setVisibility(View.GONE);
        titleView.setText(R.string.sync_in_progress);
        checkForSavedProgress(user);
    }

    /**
     * Static so it can run with just an Activity. It builds the JSON on the calling thread,
     * reading the database there before starting the service.
     */
    public static void readProgressAndStartService(FirebaseUser user, Activity activity){
        ProgressJson progressJson = new ProgressJson();
        String progress = progressJson.buildProgressJson(activity);
        AppUtils.logDebug("GoogleSingInFragment","readProgressAndStartService progressJson "+progress);
        if(TextUtils.isEmpty(progress)){
            AppUtils.logErrorMessage("GoogleSingInFragment", "something is wrong with progress is null");
        }else {
            // These keys are the ones MyUploadService reads. The email chooses the storage file,
            // and "extra_file_uri" carries the JSON text.
            activity.startService(new Intent(activity, MyUploadService.class)
                    .putExtra("extra_file_uri", progress)
                    .putExtra(Intent.EXTRA_EMAIL, user.getEmail())
                    .setAction("action_upload"));
        }
    }

    /**
     * Shows the sign-in button again so the user can retry.
     */
    private void showError(String msg){
        AppUtils.showToast(getContext(), msg);
        signInButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void checkForSavedProgress(final FirebaseUser user){
        // Same path that MyUploadService writes to, so a later sync downloads what an earlier one
        // uploaded.
        String downloadPath = "practiceprogress/" +user.getEmail()+".txt";

        StorageReference storageReference = com.google.firebase.storage.FirebaseStorage.getInstance().getReference();
        // A file larger than maxDownloadSize fails the download and takes the failure branch
        // below, just as a missing file does.
        storageReference.child(downloadPath).getBytes(maxDownloadSize).addOnSuccessListener(new OnSuccessListener<byte []>() {
            @Override
            public void onSuccess(byte[] bytes) {
                try {
                    String progress = new String(bytes);
                    AppUtils.logDebug("GoogleSingInFragment", "checkForSavedProgress savedProgress " + progress);
                    final com.google.gson.Gson gson = new com.google.gson.Gson();


                    // For empty downloaded text Gson returns null, which leads to the sync_fail
                    // branch.
                    ProgressJson progressJSON = gson.fromJson(progress, ProgressJson.class);

                    if (progressJSON != null) {
                        // UpdateDbTask refreshes the drawer and calls dismissAndDisconnect itself
                        // when the write finishes, so this branch does not dismiss.
                        new UpdateDbTask(getContext(), SignInFragment.this).execute(progressJSON);
                    } else {
                        AppUtils.showToast(getContext(), getString(R.string.sync_fail));
                        dismissAndDisconnect();
                    }
                }catch(Exception e){
                    AppUtils.logError(e,"GoogleSingInFragment","Exception in checkForSavedProgress onSuccess");
                    AppUtils.logErrorMessage("GoogleSingInFragment",e.getMessage());
                    dismissAndDisconnect();
                }
            }
        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // no saved progress yet, upload the local one
                readProgressAndStartService(user, getActivity());
                // Any failure reaches this listener, network errors included, and each one starts
                // an upload of the local progress.
                AppUtils.logDebug("GoogleSingInFragment","checkForSavedProgress probably first time user "+exception.getMessage());
                dismissAndDisconnect();
            }
        });
    }

    /**
     * Called from onCreateView when nobody is signed in, or lazily from signIn and signOut. On an
     * exception googleApiClient stays null.
     */
    private void initGoogleApiClient(){
        // Only one auto-managed client per id may exist on an activity. dismissAndDisconnect and
        // onStop call stopAutoManage to release it before a new client is built.
        try{

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleApiClient = new GoogleApiClient.Builder(getContext())
                .enableAutoManage(getActivity(), this)
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        }catch(Exception e){
            e.printStackTrace();
            AppUtils.logErrorMessage("GoogleSingInFragment",e.getMessage());
            AppUtils.logError(e,"GoogleSingInFragment",e.getMessage()+", init error mGoogleApiClient");
        }
    }

    private void signIn() {

        // Without a network only a toast appears. The button keeps its state and no progress is
        // shown.
        if(AppUtils.isNetworkConnected(getContext())) {
        showSyncProgress();

            try {
                if(googleApiClient == null){
                    AppUtils.logDebug("GoogleSingInFragment","signIn mGoogleApiClient is null");
                    initGoogleApiClient();
                }
                AppUtils.logDebug("GoogleSingInFragment","signIn mGoogleApiClient = "+googleApiClient);
                Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                // Request code 3 must match the check in onActivityResult. Because the fragment
                // starts the activity, the result is routed back to this fragment.
                startActivityForResult(signInIntent, 3);
            }catch(Exception e){
                AppUtils.showToast(getContext() ,getString(R.string.sync_try_again));
                AppUtils.logErrorMessage("GoogleSingInFragment",e.getMessage());
                AppUtils.logError(e,"GoogleSingInFragment",e.getMessage()+", signIn");
                e.printStackTrace();
                dismissAndDisconnect();
            }
        }else{
            AppUtils.showToast(getContext() ,getString(R.string.no_internet));
        }
    }

    private void initBroadcastReceiver(){
            AppUtils.logDebug("GoogleSingInFragment" ,"initBroadCastReceiver:");
            uploadReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    AppUtils.logDebug("GoogleSingInFragment" ,"onReceive:" + intent);
                    // The spinner is hidden for any broadcast that passes the filter, before the
                    // result is examined.
                    hideProgressBar();

                    switch (intent.getAction()) {
                        case "upload_completed":
                        case "upload_error":
                            handleUploadResult(intent);
                            break;
                    }
                }
            };
            // The flag is set before registering, and onStop relies on it to unregister.
            receiverRegistered = true;
            android.support.v4.content.LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(uploadReceiver, MyUploadService.createIntentFilter());


    }

    /**
     * Package-private so that UpdateDbTask can call it after its database writes. signOut also
     * calls it from its finally block.
     */
    void updateDrawerState(){
        ((ActivityHome)getActivity()).refreshDrawer();

        ((ActivityHome)getActivity()).selectDrawerItem(2);
    }

    /**
     * Required by enableAutoManage. Connection failures are ignored here.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

    }

    /**
     * Order matters: Firebase sign-out, drawer and toast, then clearing local data and the Google
     * sign-out. The drawer update and the dismiss always run, even if clearing throws.
     */
    public void signOut(){
        AppUtils.logDebug("GoogleSingInFragment","signOut ");

        if(firebaseAuth != null) {
            firebaseAuth.signOut();
        }


        ((ActivityHome)getActivity()).refreshDrawer();
        AppUtils.showToast(getContext(),getString(R.string.drawer_log_out));

        try {
            // Clearing both tables means the local database no longer holds this account's
            // progress or star words after sign-out.
            AppUtils.getDatabase(getContext()).clearProgress();
            AppUtils.getDatabase(getContext()).clearStarWords();
            // Google sign-out runs only while the client is connected. A signed-in user's dialog
            // builds no client in onCreateView, so it is built here.
            if(googleApiClient == null) {
                initGoogleApiClient();
            }
            if(googleApiClient != null && googleApiClient.isConnected()) {
                AppUtils.logDebug("GoogleSingInFragment", "signOut mGoogleApiClient.isConnected() = " + googleApiClient.isConnected());

                com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(googleApiClient);
            }
        }catch(Exception e){
            AppUtils.logErrorMessage("GoogleSingInFragment",e.getMessage());
            AppUtils.logError(e,"GoogleSingInFragment",e.getMessage()+", signOut");

            e.printStackTrace();
        }finally {
            // Runs even when clearing the database or the Google sign-out throws.
            updateDrawerState();
        }
        hideProgressBar();
        dismissAndDisconnect();
    }

    /**
     * Every sync path ends here. The dialog is dismissed only when the host is an ActivityHome
     * with isVisible set. Errors are logged, not rethrown.
     */
    void dismissAndDisconnect(){
        try {
            if(googleApiClient != null) {
                googleApiClient.stopAutoManage(getActivity());
                googleApiClient.disconnect();
            }
            if(uploadReceiver != null) {
                // This does not reset receiverRegistered, so onStop may also try to unregister the
                // same receiver.
                android.support.v4.content.LocalBroadcastManager.getInstance(getContext())
                        .unregisterReceiver(uploadReceiver);
            }

            if(getActivity() instanceof ActivityHome) {
                if (((ActivityHome) getActivity()).isVisible) {
                    dismiss();
                }
            }
        }catch(Exception e){
            AppUtils.logError(e,"GoogleSingInFragment","dismissAndDisconnect "+ e.getMessage());

        }
    }


    public void showSyncProgress(){
        signInButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Indeterminate, because the upload service reports no progress values.
        progressBar.setIndeterminate(true);
    }
    public void hideProgressBar(){
        progressBar.setVisibility(View.GONE);
    }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
       AppUtils.logDebug("GoogleSingInFragment","onActivityResult "+requestCode+", resultCode "+resultCode+", data "+(data == null?"null":data.toString()));

       // 3 is the request code that signIn uses.
       if (requestCode == 3) {
           try {
               com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);

               if (result != null && result.isSuccess()) {
                   GoogleSignInAccount account = result.getSignInAccount();
                   firebaseAuthWithGoogle(account);

                   // Google Sign In was successful, authenticate with Firebase
               } else {
                   // Both a failed and a cancelled Google sign-in end here, which brings the
                   // button back.
                   showError(getString(R.string.login_fail));
               }
           }catch(Exception e){
               AppUtils.logError(e,"GoogleSingInFragment","onActivityResult "+e.getMessage());
               AppUtils.logException("GoogleSingInFragment","onActivityResult "+e.getMessage(),e);
           }
       }
    }


    @Override
    public void onClick(View view) {
        // Only the sign-in button gets this listener, and only when nobody is signed in.
        if(view.getId() == R.id.sign_in_button) {
            signIn();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, so no window setup is
        // done in that case.
        if (dialog != null) {
            // Window features must be requested before the dialog's content is set, which has not
            // happened yet when onCreateView runs.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialog.setCanceledOnTouchOutside(false);
        }

        // Inflate the layout for this fragment
        View rootView =  inflater.inflate(
                R.layout.fragment_google_sign_in, container, false);
        signInButton = (SignInButton) rootView.findViewById(R.id.sign_in_button);
        titleView = (TextView)rootView.findViewById(R.id.auth_dialog_title);
        progressBar =(ProgressBar)rootView.findViewById(R.id.sign_in_progress_bar);


        // Initialize FirebaseAuth
        firebaseAuth = FirebaseAuth.getInstance();


        // A signed-in user gets no click listener and no client here. signOut builds the client
        // later if it is needed.
        if(firebaseAuth.getCurrentUser() == null) {
            signInButton.setOnClickListener(this);
            signInButton.setVisibility(View.VISIBLE);
            initGoogleApiClient();

        }

        String theme = AppUtils.getCurrentTheme(getActivity());
        // Only these four themes recolor the divider, using the toolbar text color.
        if(theme.equals("yellow") || theme.equals("orange") ||theme.equals("red") || theme.equals("purple")) {
            int color = AppUtils.getToolbarTextColor(getActivity(), theme);
            rootView.findViewById(R.id.divider1).setBackgroundColor(color);
        }

        AppUtils.applyRoundedBackground(getActivity() ,rootView);
        return rootView;
    }

    /**
     * Nothing is written to outState, and because super is skipped DialogFragment saves none of
     * its own dialog state here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Runs each time the dialog starts. Sign-out, sync and the sign-in of mode 10 run on the
     * first start only, not again when the dialog comes back from the sign-in screen while
     * Firebase is still signing in.
     */
    @Override
    public void onStart() {
        super.onStart();
        FirebaseUser user= firebaseAuth.getCurrentUser();
        Bundle args = getArguments();
        // Example: a signed-in user with mode 5 signs out on the first start, and with any other
        // mode syncs. On a later start with the same user nothing runs again.
        if (user != null && !started) {
            int mode = args.getInt("mode");
            AppUtils.logDebug("GoogleSingInFragment","onStart mode = "+mode);
            if(mode == 5) {
                signInButton.setVisibility(View.GONE);
                signOut();
            }else{
                startSync(user);
            }
            showSyncProgress();
        }else if (user == null) {
            // The upload receiver is registered only while nobody is signed in, and this happens
            // on every such start.
            initBroadcastReceiver();
            int mode = args.getInt("mode");
            if(mode == 10 && !started) {
                signIn();
            }
        }
        started = true;
    }

    @Override
    public void onStop() {

        super.onStop();
        // The receiver is unregistered at most once, but the client is released on every stop.
        // After returning from the sign-in screen, signIn builds a new client if needed.
        if (receiverRegistered && uploadReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(uploadReceiver);
            receiverRegistered = false;
        }
        if(googleApiClient != null) {
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
