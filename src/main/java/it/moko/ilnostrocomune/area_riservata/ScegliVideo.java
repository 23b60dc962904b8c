/*
 * Lets the user get a video by picking one from the gallery or recording one with the camera, and
 * passes the returned Uri to CompilaDatiVideo. The launching intent's "sorgente" extra decides how
 * back behaves. When it is "Login", back asks for confirmation and logs the user out. Any other
 * value, or a missing value, gives the normal back behaviour. The page shows the logout icon and
 * hides the back button.
 */
package it.moko.ilnostrocomune.area_riservata;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.Constants;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.library.ViewProcessor;

public class ScegliVideo extends AnalyticsActivity {

    // Elements
    private boolean fromLogin   = false;
    private Uri     mFileURI    = null;

    // Azioni al caricamento della view del Template
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.scegli_video);
        actionBarLogoutIcon.setVisibility(View.VISIBLE);
        hideBackButton();
        setTitle("AREA RISERVATA");

        ImageView placeholder = (ImageView) findViewById(R.id.placeholderScegliVideo);
        ShutterbugManager.getSharedImageManager(this).download(gestorePreferenze.datiComune.immagine,placeholder);

        // Determina l'origine (login oppure registrazione)
        try {
            // Missing extras throw, and the catch then sets false. A missing key defaults to
            // "AutoLogin", which also gives false.
            fromLogin = getIntent().getExtras().getString("sorgente","AutoLogin").equals("Login");
        } catch (Exception e) {
            fromLogin = false;
        }
        // Every other origin turns the normal back path on again, which hideBackButton had closed.
        if(!fromLogin) {
            doBackButtonEnabled = true;
        }

        // Applica font
        ViewProcessor wp = new ViewProcessor();
        LinearLayout registra   = (LinearLayout) findViewById(R.id.scegliVideoRegistra);
        LinearLayout carica     = (LinearLayout) findViewById(R.id.scegliVideoCarica);
        wp.arrayWalk(registra,new ViewProcessor.ViewWalker(){
            @Override
            public void process(View v) {
                if(v instanceof TextView) {
                    TextView testo = (TextView)v;
                    setFontFace(testo, "DINLight");
                }
            }
        });
        wp.arrayWalk(carica,new ViewProcessor.ViewWalker(){
            @Override
            public void process(View v) {
                if(v instanceof TextView) {
                    TextView testo = (TextView)v;
                    setFontFace(testo, "DINLight");
                }
            }
        });

        carica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scegliFile();
            }
        });
        registra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registraVideo();
            }
        });

    }

    // Gestisce i ritorni dagli activity di sistema (gallery e videocamera)
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The gallery pick and the camera capture both return the video as a data
            // Uri and share this handling. A cancelled or empty result stays on this page.
            case Constants.RESULT_VIDEO_SELECT_FROM_GALLERY:
            case Constants.RESULT_VIDEO_CAPTURE:
                if (resultCode == RESULT_OK) {
                    // The data of a successful result can still be null, and then nothing is
                    // opened.
                    mFileURI = data.getData();
                    if ( mFileURI != null ) {
                        Intent intent = new Intent(this, CompilaDatiVideo.class);
                        intent.setData(mFileURI);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    // Intercetta il tasto back
    @Override
    public void onBackPressed() {

        // After a login the user must confirm. Only "Si'" logs out and goes back, and "No" just
        // closes the dialog.
        if(fromLogin) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Si desidera effettuare il logout?").setCancelable(false).setPositiveButton("Si'",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id){
                        gestorePreferenze.logout();
                        // Logs out first, then leaves through the normal back path, which
                        // hideBackButton had closed.
                        doBackButtonEnabled = true;
                        ScegliVideo.super.onBackPressed();
                    }
                }).setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            super.onBackPressed();
        }
    }

    // Tasto scegli file
    public void scegliFile() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("video/*");
        startActivityForResult(i, Constants.RESULT_VIDEO_SELECT_FROM_GALLERY);
    }

    // Tasto registra video
    public void registraVideo() {

        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // In MediaStore, an EXTRA_VIDEO_QUALITY of 1 asks the camera for high quality.
        i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
        startActivityForResult(i, Constants.RESULT_VIDEO_CAPTURE);

    }

}
