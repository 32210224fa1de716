/*
 * Tests photos in the editor: choosing camera or gallery from the insert-picture dialog, the files
 * that land in the database's images and thumbs directories, viewing, deleting and the storage
 * permission path. Pictures are real PNG files written with ImageIO, and camera and gallery
 * results are fed back with receiveResult. A small ContentProvider registered under the media.test
 * authority answers gallery queries with a path the test controls. Outcomes are checked on disk:
 * only() asserts that a directory holds exactly one file, and existence checks show when a photo
 * and its thumbnail go.
 */
package com.pelbezo.diary;

import static com.pelbezo.diary.EditEntryActivityTest.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pelbezo.diary.data.EntryDatabase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: photos in an entry. */
@RunWith(RobolectricTestRunner.class)
public class EditEntryPhotoTest {

	/** The host's gallery: answers the DATA column with the path of a picture the test wrote. */
	public static class Gallery extends ContentProvider {
		/**
		 * Null until a test sets it, so a query before that returns a row with no path.
		 */
		String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The single row has one value, matching a one-column projection; uri, selection and
			// order are ignored, so every query gets the same row.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// Only this test may reach FileProvider.getUriForFile: the library caches its roots per
	// authority in a static map, and every Robolectric test gets a new files dir.
	@Test
	public void cameraPhotoIsThumbnailedViewableAndDiscardedOnClose() throws Exception {
		// With CAMERA already granted, the camera choice starts the capture at once instead of
		// asking for permission.
		shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA);
		EditEntryActivity edit = newEntry();
		Intent capture = pickSource(edit, R.id.llCamera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera writes its picture to the images-dir file behind the Uri
		File photo = png(only(db().getImagesDir(app())), 80);
		// The Uri handed to the camera names that same file through the app's provider.
		assertEquals("content://com.pelbezo.diary.provider/files/diary/images/" + photo.getName(), out.toString());
		// The camera answers RESULT_OK with no data intent; after it exactly one thumbnail exists.
		shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
		File thumb = only(db().getThumbsDir(app()));

		shownThumb(edit).findViewById(R.id.ivPreview).performClick();
		Intent view = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer gets the same Uri and, in the flags, a read grant for it.
		assertEquals(out, view.getData());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		edit.findViewById(R.id.tvClose).performClick();
		assertTrue(edit.isFinishing());
		// Closing an entry that was never saved removes both the photo and its thumbnail, and no
		// day file is written.
		assertFalse(photo.exists() || thumb.exists());
		assertNull(EditEntryActivityTest.titles(2));
	}

	@Test
	public void galleryPhotoIsCopiedAndDeletedAtOnce() throws Exception {
		shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Gallery gallery = Robolectric.buildContentProvider(Gallery.class).create("media.test").get();
		// The source picture sits in the cache dir, outside the images dir, so the copy can be
		// told apart from it.
		File original = png(new File(app().getCacheDir(), "beach.png"), 80);
		EditEntryActivity edit = newEntry();
		Intent pick = pickSource(edit, R.id.llGallery);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// a pick the gallery gives no file path for attaches nothing
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/1")));
		assertEquals(0, new File(db().getImagesDir(app())).list().length);
		gallery.path = original.getPath();
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.test/1")));
		File copy = only(db().getImagesDir(app()));
		// The copy keeps the source name after an underscore.
		assertTrue(copy.getName().endsWith("_beach.png"));
		assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copy.toPath()));
		File thumb = only(db().getThumbsDir(app()));

		confirmThumbDelete(shownThumb(edit));
		// In an unsaved entry a confirmed delete removes the copy and its thumbnail at once, and
		// the source picture stays.
		assertFalse(copy.exists() || thumb.exists());
		assertTrue(original.exists());
		assertEquals(0, ((RecyclerView) edit.findViewById(R.id.rvPreviewImg)).getAdapter().getItemCount());
	}

	@Test
	public void savedPhotoIsDeletedOnlyWhenEntryIsSaved() throws Exception {
		// The photo is 80 pixels high and the thumbnail 40, the height shownThumb expects of the
		// shown bitmap.
		File photo = png(new File(db().getImagesDir(app()), "p.png"), 80);
		File thumb = png(new File(db().getThumbsDir(app()), "t"), 40);
		EditEntryActivityTest.save("Trip", 3, photo.getPath(), thumb.getPath());
		EditEntryActivity edit = EditEntryActivityTest.openEntry(EditEntryActivityTest.openDay(3), 0);
		edit.findViewById(R.id.ivEditMode).performClick();
		// In a saved entry the delete only takes the row off the list; the files stay until the
		// entry is saved.
		confirmThumbDelete(shownThumb(edit));
		// back leaves the removal unsaved, and the entry still names both files
		edit.onBackPressed();
		assertTrue(photo.exists() && thumb.exists());
		edit = EditEntryActivityTest.openEntry(EditEntryActivityTest.openDay(3), 0);
		edit.findViewById(R.id.ivEditMode).performClick();
		confirmThumbDelete(shownThumb(edit));
		assertTrue(photo.exists() && thumb.exists());
		edit.findViewById(R.id.tvSave).performClick();
		// Saving the entry without the photo is what deletes both files.
		assertFalse(photo.exists() || thumb.exists());
	}

	@Test
	public void permissionIsRequestedThenDeniedDialogOpensAppSettings() {
		String read = Manifest.permission.READ_EXTERNAL_STORAGE;
		EditEntryActivity edit = newEntry();
		// Nothing is granted yet, so the gallery choice only requests READ_EXTERNAL_STORAGE.
		pickSource(edit, R.id.llGallery);
		ShadowActivity.PermissionsRequest request = shadowOf(edit).getLastRequestedPermission();
		assertArrayEquals(new String[] {read}, request.requestedPermissions);
		// the user allows it: the gallery opens at once
		shadowOf((Application) app()).grantPermissions(read);
		edit.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Intent.ACTION_PICK, shadowOf(edit).getNextStartedActivity().getAction());

		// refused for good: asked before and no rationale
		shadowOf((Application) app()).denyPermissions(read);
		// Null means no activity was started; a dialog leading to the app's settings shows
		// instead.
		assertNull(pickSource(edit, R.id.llGallery));
		ShadowDialog.getLatestDialog().findViewById(R.id.tvPermissionSetting).performClick();
		Intent settings = shadowOf(edit).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.pelbezo.diary", settings.getDataString());
	}

	private static EditEntryActivity newEntry() {
		return EditEntryActivityTest.openNew(AppStart.launch(MainActivity.class), 2);
	}

	/** Insert picture, then camera or gallery; returns the screen started, if any. */
	private static Intent pickSource(Activity edit, int source) {
		edit.findViewById(R.id.ivInsertPicture).performClick();
		ShadowDialog.getLatestDialog().findViewById(source).performClick();
		// getNextStartedActivity returns null when nothing was started.
		return shadowOf(edit).getNextStartedActivity();
	}

	/** The one thumbnail row shown, with its 40-pixel-high bitmap set. */
	private static View shownThumb(Activity edit) {
		RecyclerView rv = edit.findViewById(R.id.rvPreviewImg);
		EditEntryActivityTest.lay(rv);
		// Exactly one row must be laid out, the single photo added by the test.
		assertEquals(1, rv.getChildCount());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.vImageSplit).getVisibility());
		ImageView thumb = rv.getChildAt(0).findViewById(R.id.ivPreview);
		assertEquals(40, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getHeight());
		return rv.getChildAt(0);
	}

	private static void confirmThumbDelete(View row) {
		row.findViewById(R.id.ivDeleteThumb).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirmDelete).performClick();
	}

	private static File png(File file, int height) throws Exception {
		// Width is height * 3 / 2, so 80 gives a 120 by 80 image; every pixel is left at its
		// default value.
		ImageIO.write(new BufferedImage(height * 3 / 2, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	private static EntryDatabase db() {
		return EntryDatabase.getInstance();
	}

	private static File only(String dir) {
		// Fails unless the directory holds exactly one file, then returns that file.
		File[] files = new File(dir).listFiles();
		assertEquals(1, files.length);
		return files[0];
	}
}
