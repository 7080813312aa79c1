/*
 * Lets the user fill three photo slots, each a button and an image view, from the camera or the
 * image library. A tap on a slot's button records it in selectedSlot and shows that slot's choice
 * dialog. The choice is stored in the slot's selectedOption field, and when PermissionHelper
 * reports permission, takePhoto or pickFromLibrary starts an activity for a result.
 * onActivityResult routes that result by request code to loadPickedImage or saveCapturedPhoto,
 * which put the bitmap into the slot's image view, and onRequestPermissionsResult replays the
 * stored choice when request code 123 is granted. Every step reads the one selectedSlot field, so
 * a result lands in whichever slot was tapped last.
 */
package com.dorlero.thakur.payhans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class act1 extends android.support.v7.app.AppCompatActivity {

    Button firstButton, secondButton, thirdButton;
    public ImageView secondImage, thirdImage;
    private ImageView firstImage;
    /**
     * Each holds the last dialog choice of its slot so the permission callback can repeat it. They
     * stay null until that slot's dialog gets a Take Photo or Library choice, and the callback
     * calls equals on them.
     */
    private String selectedOption1, selectedOption2, selectedOption3;
    /**
     * Tell the two kinds of result apart in onActivityResult, so they must differ. All slots share
     * them, since the slot comes from selectedSlot.
     */
    private int captureRequestCode = 1, pickRequestCode = 2;
    /** The slot (1 to 3) whose button was tapped last; its dialog, picker and image view are used. */
    private int selectedSlot;

    /**
     * Must run after setContentView, since it looks up the slot's button and image view. The
     * listener records slot 1 before the dialog is built, so showPhotoDialog shows the right one.
     */
    private void bindFirstSlot() {
        // Button
        firstButton = (Button) findViewById(R.id.btnSelectPhoto1);
        firstButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedSlot = 1;
                showPhotoDialog();
            }
        });

        // ImageView
        firstImage = (ImageView) findViewById(R.id.ivImage);
    }

    /**
     * Same wiring as bindFirstSlot, recording slot 2.
     */
    private void bindSecondSlot() {
        // Button
        secondButton = (Button) findViewById(R.id.btn12);
        secondButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedSlot = 2;
                showPhotoDialog();
            }
        });

        // ImageView
        secondImage = (ImageView) findViewById(R.id.image);
    }

    /**
     * Same wiring, recording slot 3.
     */
    private void bindThirdSlot() {
        // Button
        thirdButton = (Button) findViewById(R.id.btn11);
        thirdButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedSlot = 3;
                showPhotoDialog();
            }
        });

        // ImageView
        thirdImage = (ImageView) findViewById(R.id.Image1);
    }

    /**
     * Builds the Take Photo / Choose from Library / Cancel dialog of each slot and shows the
     * selected slot's.
     */
    private void showPhotoDialog() {
        // The listener compares the chosen item's text, so relabelling an option means changing
        // its equals checks too.
        CharSequence[] options = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            // Runs on the UI thread when an item is tapped. The index maps into the array: 0 is
            // Take Photo, 1 is Choose from Library, 2 is Cancel.
            @Override
            public void onClick(final DialogInterface dialog, int item) {
                // Check permission
                boolean hasPermission = PermissionHelper.checkStoragePermission(act1.this);

                if (options[item].equals("Take Photo")) {
                    selectedOption1 = "Take Photo";

                    if (hasPermission) {
                        takePhoto();
                    }

                } else if (options[item].equals("Choose from Library")) {
                    selectedOption1 = "Choose from Library";

                    if (hasPermission) {
                        pickFromLibrary();
                    }
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        // All three dialogs are built on every call, but at most one is shown. With selectedSlot
        // 2, builder and builder2 are discarded and builder1 appears.
        if (selectedSlot == 1) builder.show();

        CharSequence[] options1 = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Add Photo!");
        builder1.setItems(options1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int item) {
                // Check permission
                boolean hasPermission = PermissionHelper.checkStoragePermission(act1.this);

                if (options1[item].equals("Take Photo")) {
                    selectedOption2 = "Take Photo";

                    if (hasPermission) {
                        takePhoto();
                    }

                } else if (options1[item].equals("Choose from Library")) {
                    selectedOption2 = "Choose from Library";

                    if (hasPermission) {
                        pickFromLibrary();
                    }
                } else if (options1[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        if (selectedSlot == 2) builder1.show();

        CharSequence[] options2 = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setTitle("Add Photo!");
        builder2.setItems(options2, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int item) {
                // Check permission
                boolean hasPermission = PermissionHelper.checkStoragePermission(act1.this);

                if (options[item].equals("Take Photo")) {
                    selectedOption3 = "Take Photo";

                    if (hasPermission) {
                        takePhoto();
                    }

                } else if (options[item].equals("Choose from Library")) {
                    selectedOption3 = "Choose from Library";

                    if (hasPermission) {
                        pickFromLibrary();
                    }
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        if (selectedSlot == 3) builder2.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 123 is acted on. The length check covers an empty grantResults array,
        // which Android delivers when the request is interrupted.
        switch (requestCode) {
            case 123: {

                // Permission check
                if (selectedSlot == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted

                    // Take again appropriate action based on context
                    if (selectedOption1.equals("Take Photo")) {
                        takePhoto();
                    } else if (selectedOption1.equals("Choose from Library")) {
                        pickFromLibrary();
                    }

                }
                break;
            }
        }


        // Each of the three switches tests a different slot, and selectedSlot holds one value, so
        // at most one replays its choice.
        switch (requestCode) {
            case 123: {

                // Permission check
                if (selectedSlot == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted

                    // Take again appropriate action based on context
                    if (selectedOption2.equals("Take Photo")) {
                        takePhoto();
                    } else if (selectedOption2.equals("Choose from Library")) {
                        pickFromLibrary();
                    }

                }
                break;
            }
        }

        switch (requestCode) {
            case 123: {

                // Permission check
                if (selectedSlot == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted

                    // Take again appropriate action based on context
                    if (selectedOption3.equals("Take Photo")) {
                        takePhoto();
                    } else if (selectedOption3.equals("Choose from Library")) {
                        pickFromLibrary();
                    }

                }
                break;
            }
        }
    }

    /**
     * Opens a system chooser for any image type, for the selected slot. The result comes back
     * through onActivityResult with pickRequestCode.
     */
    private void pickFromLibrary() {
        // The three intents are alike, and only the one matching selectedSlot is launched. If no
        // slot has been tapped yet, nothing starts.
        Intent pickPhoto = new Intent();
        pickPhoto.setType("image/*");
        pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
        if (selectedSlot == 1) startActivityForResult(Intent.createChooser(pickPhoto, "Select File"), pickRequestCode);

        Intent pickPhoto1 = new Intent();
        pickPhoto1.setType("image/*");
        pickPhoto1.setAction(Intent.ACTION_GET_CONTENT);
        if (selectedSlot == 2) startActivityForResult(Intent.createChooser(pickPhoto1, "Select File"), pickRequestCode);

        Intent pickPhoto2 = new Intent();
        pickPhoto2.setType("image/*");
        pickPhoto2.setAction(Intent.ACTION_GET_CONTENT);
        if (selectedSlot == 3) startActivityForResult(Intent.createChooser(pickPhoto2, "Select File"), pickRequestCode);
    }

    private void takePhoto(){
        // ACTION_IMAGE_CAPTURE without an output Uri makes the camera return only a small bitmap,
        // under "data" in the result extras, which saveCapturedPhoto reads.
        if (selectedSlot == 1) startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), captureRequestCode);
        if (selectedSlot == 2) startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), captureRequestCode);
        if (selectedSlot == 3) startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), captureRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result has a code other than RESULT_OK and is ignored, so the slot
        // keeps its current image.
        super.onActivityResult(requestCode, resultCode, data);

        // Example: slot 3 was tapped and a library pick returns pickRequestCode 2. Only the third
        // block calls loadPickedImage, because the first two fail their slot test.
        if (resultCode == RESULT_OK && selectedSlot == 1) {
            if (requestCode == pickRequestCode) {
                loadPickedImage(data);
            } else if (requestCode == captureRequestCode) {
                saveCapturedPhoto(data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && selectedSlot == 2) {
            if (requestCode == pickRequestCode) {
                loadPickedImage(data);
            } else if (requestCode == captureRequestCode) {
                saveCapturedPhoto(data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && selectedSlot == 3) {
            if (requestCode == pickRequestCode) {
                loadPickedImage(data);
            } else if (requestCode == captureRequestCode) {
                saveCapturedPhoto(data);
            }
        }
    }

    private void loadPickedImage(Intent intent) {
        // Stays null when data is null or decoding throws. setImageBitmap(null) then clears the
        // slot's image rather than keeping the old one.
        Bitmap pickedImage = null;
        if(intent != null && selectedSlot == 1) {
            try {
                // Decodes the full image behind the returned content Uri through the
                // ContentResolver. An IOException is only printed.
                pickedImage = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), intent.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (selectedSlot == 1) firstImage.setImageBitmap(pickedImage);
        Bitmap pickedImage1 = null;
        if(intent != null && selectedSlot == 2) {
            try {
                pickedImage1 = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), intent.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (selectedSlot == 2) secondImage.setImageBitmap(pickedImage1);
        Bitmap pickedImage2 = null;
        if(intent != null && selectedSlot == 3) {
            try {
                pickedImage2 = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), intent.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (selectedSlot == 3) thirdImage.setImageBitmap(pickedImage2);
    }

    private void saveCapturedPhoto(Intent intent) {
        // Relies on the camera putting the thumbnail in the result extras. A null intent or
        // missing extras throws here.
        Bitmap capturedBitmap = (Bitmap) intent.getExtras().get("data");

        // Save the bitmap as a JPEG on external storage
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 90 of 100 trades a little detail for size. The bytes are built in memory, then
        // written to a file named by the current time in milliseconds in the external storage
        // root.
        capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;
        // A failed create or write is only printed, and the image view is still updated below with
        // the in-memory bitmap.
        try {
            // createNewFile returns false for an existing file without failing, and
            // FileOutputStream then overwrites it.
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (selectedSlot == 1) firstImage.setImageBitmap(capturedBitmap);

        Bitmap capturedBitmap1 = (Bitmap) intent.getExtras().get("data");

        // Save the bitmap as a JPEG on external storage
        ByteArrayOutputStream bytes1 = new ByteArrayOutputStream();
        capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes1);
        File destination1 = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        FileOutputStream fo1;
        try {
            destination1.createNewFile();
            fo1 = new FileOutputStream(destination1);
            fo1.write(bytes1.toByteArray());
            fo1.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (selectedSlot == 3) thirdImage.setImageBitmap(capturedBitmap1);

        Bitmap capturedBitmap2 = (Bitmap) intent.getExtras().get("data");

        // Save the bitmap as a JPEG on external storage
        ByteArrayOutputStream bytes2 = new ByteArrayOutputStream();
        capturedBitmap2.compress(Bitmap.CompressFormat.JPEG, 90, bytes2);
        File destination2 = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        FileOutputStream fo2;
        try {
            destination1.createNewFile();
            fo2 = new FileOutputStream(destination2);
            fo2.write(bytes1.toByteArray());
            fo2.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (selectedSlot == 2) secondImage.setImageBitmap(capturedBitmap2);
    }

    /**
     * setContentView must come first, since the bind methods look up views in that layout. The
     * three binds do not depend on each other's order.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act1);
        bindFirstSlot();
        bindSecondSlot();
        bindThirdSlot();
    }
}
