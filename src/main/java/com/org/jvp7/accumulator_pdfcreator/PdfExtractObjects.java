/*
 * Lets the user pick one PDF, copies it into the app's external files directory, and writes PNG
 * files for its pages into a folder under external storage. onCreate checks the storage permission
 * before browseClick opens the picker, and onActivityResult reveals the extract button, whose
 * background task copies the file via copyFileStream. That task opens the copy three times: PDFBox
 * for the page count, iText to walk each page's XObjects, and PdfRenderer to rasterize whole pages
 * when an image cannot be decoded directly. The background task and UI callbacks share the
 * progress counter and the two progress dialogs, touching the UI only through runOnUiThread.
 * deleteCache clears the copied file and temp folders after a run, after a failure and on back
 * press.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static android.graphics.Bitmap.Config.ARGB_8888;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.itextpdf.text.pdf.PRIndirectReference;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStream;
import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class PdfExtractObjects extends AppCompatActivity {

	/**
	 * Request code that onActivityResult matches to recognise the picker's result.
	 */
	final private int PICKFILE_RESULT_CODE = 5147;
	/**
	 * Extract button: hidden until a file is picked, shown by onActivityResult, and hidden again
	 * as soon as extraction starts.
	 */
	private TextView Extractimgs;
	/**
	 * Indeterminate dialog shown while the file is copied and loaded; the horizontal dialog in
	 * progressDialogoh replaces it once the page count is known and uses that count as its
	 * maximum.
	 */
	private ProgressDialog progressDialog;
	private ProgressDialog progressDialogoh;

	/**
	 * mScreenDensity sizes rendered pages; progress counts pages visited, is written on the
	 * background thread, read in UI posts and reset to 0 whenever the horizontal dialog is
	 * dismissed.
	 */
	private int mScreenDensity, width, height, progress = 0;

	@Override
	public void onBackPressed() {
		// Clears leftover copies on a background thread, then returns to PDF_Worx with the same
		// fade animation used on entry.
		AsyncTask.execute(this::deleteCache);
		startActivity(new Intent(PdfExtractObjects.this, PDF_Worx.class));
		overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.fadeinact, R.anim.fadeoutact);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		setContentView(R.layout.activity_pdf_extract_objects);
		TextView slctbtn = findViewById(R.id.slctpdf);
		Extractimgs = findViewById(R.id.extrbut);
		Extractimgs.setVisibility(View.INVISIBLE);

		// First-run notice: the flag is stored only when the user confirms, and the dialog is not
		// cancelable, so it keeps appearing until confirmed once.
		final SharedPreferences preferences = getSharedPreferences("extractprefs", MODE_PRIVATE);
		boolean ft = preferences.getBoolean("ftextract", false);
		if (!ft) {
			new AlertDialog.Builder(PdfExtractObjects.this)
					.setTitle(getResources().getString(R.string.pleasereadonetime))
					.setMessage(getResources().getString(R.string.getopjdisc))
					.setPositiveButton(getResources().getString(R.string.okgotit), (dialog, which) -> {
						dialog.dismiss();
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("ftextract", true);
						editor.apply();
					}).setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_alert).show();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		// Below Android R the real metrics come from the WindowManager's default display; from R
		// on, from the activity's own display.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			if (wm != null) wm.getDefaultDisplay().getRealMetrics(metrics);
			mScreenDensity = metrics.densityDpi;
		} else {
			Objects.requireNonNull(this.getDisplay()).getRealMetrics(metrics);
			mScreenDensity = metrics.densityDpi;
		}

		// This listener opens the picker only when write permission is already held; otherwise it
		// requests it, first explaining why when the platform asks for a rationale.
		slctbtn.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(PdfExtractObjects.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(PdfExtractObjects.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PdfExtractObjects.this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getString(R.string.storagepermdialtitle));
                    builder.setMessage(getResources().getString(R.string.storagetosavepdf));
                    builder.setPositiveButton(android.R.string.yes, (dialog, which) -> ActivityCompat.requestPermissions(PdfExtractObjects.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1));

                    builder.create().show();
                } else {
                    ActivityCompat.requestPermissions(PdfExtractObjects.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {
                browseClick();
            }
        });
	}

	/**
	 * Asks for a single PDF through a chooser; if no activity can handle it, the exception is only
	 * printed.
	 */
	private void browseClick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("application/pdf");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
		intent.setAction(Intent.ACTION_GET_CONTENT);
		try {
			startActivityForResult(Intent.createChooser(intent, "Select a PDF File"), PICKFILE_RESULT_CODE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Copies the URI's content into dest in 1024-byte chunks; errors are swallowed, so callers
	 * check whether dest exists, and a null input stream leaves an empty dest file.
	 */
	private void copyFileStream(File dest, Uri uri, Context context) {
		try (InputStream is = context.getContentResolver().openInputStream(uri)) {
			try (OutputStream os = new FileOutputStream(dest)) {
				byte[] buffer = new byte[1024];
				int length;
				if (is != null) {
					while ((length = is.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick carrying a URI is handled; each pick rebinds the extract button
		// to that URI and its display name.
		if (requestCode == PICKFILE_RESULT_CODE && resultCode == Activity.RESULT_OK) {
			if (null != data) { // checking empty selection
				Uri uri = data.getData();
				if (uri != null) {
					String filenamedesi = getFileName(uri);
					// The local copy lands directly in the app's external files directory under
					// the picked file's display name, which deleteCache later clears.
					String outputFile = Objects.requireNonNull(getExternalFilesDir(null)).toString();
					Extractimgs.setVisibility(View.VISIBLE);
					// All extraction runs on AsyncTask's background executor; every dialog change
					// is posted back with runOnUiThread.
					Extractimgs.setOnClickListener(v -> AsyncTask.execute(() -> {
						runOnUiThread(() -> {
							Extractimgs.setVisibility(View.INVISIBLE);
							progressDialog = new ProgressDialog(PdfExtractObjects.this);
							progressDialog.setMessage(getResources().getString(R.string.preparingpdf));
							progressDialog.setCancelable(false);
							progressDialog.show();
						});
						copyFileStream(new File(outputFile + File.separator + filenamedesi), uri, PdfExtractObjects.this);
						File file = new File(outputFile + File.separator + filenamedesi);
						if (file.exists()) {
							try {
								// PDFBox loads with temp-file-only memory and is used here for the
								// page count; a failure to strip security is printed and ignored.
								PDDocument document = PDDocument.load(file, MemoryUsageSetting.setupTempFileOnly());
								PdfReader reader = null;
								PdfRenderer rendere = null;
								try {
									try {
										document.setAllSecurityToBeRemoved(true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									int tpgs = document.getNumberOfPages();
									// Output folder under the external storage root; the trailing
									// separator lets file names be appended directly.
									String outputDir = Environment.getExternalStorageDirectory().getPath() + File.separator + getResources().getString(R.string.foldermain) + File.separator + getResources().getString(R.string.folderextractimages) + File.separator;
									File fl = new File(outputDir);
									if (!fl.exists()) {
										fl.mkdirs();
										fl.setExecutable(true);
										fl.setReadable(true);
										fl.setWritable(true);
										// Scanning the new folder makes it visible to other apps
										// and to USB browsing.
										MediaScannerConnection.scanFile(PdfExtractObjects.this, new String[]{fl.toString()}, null, null);
									}
									runOnUiThread(() -> {
										if (progressDialog != null) progressDialog.dismiss();
										progressDialogoh = new ProgressDialog(PdfExtractObjects.this);
										progressDialogoh.setMessage(getResources().getString(R.string.workingonit));
										progressDialogoh.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
										progressDialogoh.setIndeterminate(false);
										progressDialogoh.setCancelable(false);
										progressDialogoh.setProgress(0);
										progressDialogoh.setMax(tpgs);
										progressDialogoh.show();
									});
									// iText gives access to each page's raw objects, while
									// PdfRenderer rasterizes pages; both read the same local copy.
									reader = new PdfReader(file.getAbsolutePath());
									rendere = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
									// iText pages are 1-based, matching pgno, whereas
									// PdfRenderer.openPage is 0-based, hence pgno - 1 below.
									for (int pgno = 1; pgno <= tpgs; pgno++) {
										// Counted before the page's objects are handled, so the
										// value posted to the dialog already includes the current
										// page.
										progress = progress + 1;
										final PdfDictionary page_dict = (PdfDictionary) PdfReader.getPdfObject(reader.getPageN(pgno).get(PdfName.RESOURCES));
										// Pages with no XObject dictionary yield null and produce
										// no output at all.
										final PdfDictionary xobjects = (PdfDictionary) PdfReader.getPdfObject(page_dict.get(PdfName.XOBJECT));
										if (xobjects != null) {
											for (final PdfName name : xobjects.getKeys()) {
												final PdfObject obj = xobjects.get(name);
												// Only indirect XObject entries are examined; direct
												// entries are skipped.
												if (obj.isIndirect()) {
													// The Subtype decides the path: Image objects are
													// extracted, any other subtype renders the whole
													// page.
													final PdfName type = ((PdfName) PdfReader.getPdfObject(((PdfDictionary) PdfReader.getPdfObject(obj)).get(PdfName.SUBTYPE)));
													if (PdfName.IMAGE.equals(type)) {
														final PRIndirectReference indRef = (PRIndirectReference) obj;
														// Raw bytes are the still-encoded stream data, which
														// BitmapFactory can decode only when they form a
														// standalone format such as JPEG.
														byte[] st = PdfReader.getStreamBytesRaw((PRStream) (PdfStream) reader.getPdfObject(indRef.getNumber()));
														String imgpage;
														if (st != null) {
															// Pads the page number to four digits so files sort
															// by page; page 7, object 12 of a.pdf gives
															// 0007_12a.pdf.png, while pages from 1000 up are
															// written unpadded.
															if (pgno < 10) {
																imgpage = outputDir + "000" + pgno + "_" + indRef.getNumber() + filenamedesi + ".png";
															} else if (pgno < 100) {
																imgpage = outputDir + "00" + pgno + "_" + indRef.getNumber() + filenamedesi + ".png";
															} else if (pgno < 1000) {
																imgpage = outputDir + "0" + pgno + "_" + indRef.getNumber() + filenamedesi + ".png";
															} else {
																imgpage = outputDir + pgno + "_" + indRef.getNumber() + filenamedesi + ".png";
															}
															Bitmap elabitm = BitmapFactory.decodeByteArray(st, 0, st.length);
															if (elabitm != null) {
																try (FileOutputStream out = new FileOutputStream(imgpage)) {
																	elabitm.compress(Bitmap.CompressFormat.PNG, 100, out);
																	out.flush();
																	out.close();
																	elabitm.recycle();
																	Runtime.getRuntime().gc();
																	// The dialog update is posted four seconds later and
																	// shows whatever progress holds at that moment, not
																	// the count when it was posted.
																	new Handler(Looper.getMainLooper()).postDelayed(() -> runOnUiThread(() -> progressDialogoh.setProgress(progress)), 4000);
																} catch (IOException ex) {
																	ex.printStackTrace();
																}
															} else {
																// When the raw bytes do not decode, the whole page
																// is rendered into the PNG path chosen for that
																// image instead.
																PdfRenderer.Page page = rendere.openPage(pgno - 1);
																Bitmap gotbitmapR;
																try {
																	// Page sizes are in points, so dividing by 216
																	// (three times 72) renders at a third of the screen
																	// density: 432 dpi and a 612x792 page give 1224x1584
																	// pixels.
																	width = mScreenDensity * page.getWidth() / 216;
																	height = mScreenDensity * page.getHeight() / 216;
																	Bitmap bitmapR = Bitmap.createBitmap(width, height, ARGB_8888);
																	// Target and source sizes match, so this yields a
																	// same-size copy.
																	gotbitmapR = getScaledBitmap(bitmapR, width, height);
																} catch (Exception ex) {
																	ex.printStackTrace();
																	width = getResources().getDisplayMetrics().densityDpi * page.getWidth() / 216;
																	height = getResources().getDisplayMetrics().densityDpi * page.getHeight() / 216;
																	Bitmap bitmapR = Bitmap.createBitmap(width, height, ARGB_8888);
																	gotbitmapR = getScaledBitmap(bitmapR, width, height);
																}
																Canvas canvasR = new Canvas(gotbitmapR);
																// Rendering leaves unpainted areas transparent, so
																// the bitmap is filled white first.
																canvasR.drawColor(Color.WHITE);
																canvasR.drawBitmap(gotbitmapR, 0, 0, null);
																// PdfRenderer paints over the white fill; recycle
																// afterwards frees the pixel memory before the next
																// object.
																page.render(gotbitmapR, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
																try (FileOutputStream out = new FileOutputStream(imgpage)) {
																	gotbitmapR.compress(Bitmap.CompressFormat.PNG, 100, out);
																	out.flush();
																	out.close();
																	gotbitmapR.recycle();
																	Runtime.getRuntime().gc();
																} catch (IOException ex) {
																	ex.printStackTrace();
																}
																page.close();
																runOnUiThread(() -> progressDialogoh.setProgress(progress));
															}
														}
													} else {
														// Non-image XObjects such as forms render the full
														// page to a name without the object number, so
														// several on one page write the same file.
														String imgpage;
														if (pgno < 10) {
															imgpage = outputDir + "000" + pgno + "_" + filenamedesi + ".png";
														} else if (pgno < 100) {
															imgpage = outputDir + "00" + pgno + "_" + filenamedesi + ".png";
														} else if (pgno < 1000) {
															imgpage = outputDir + "0" + pgno + "_" + filenamedesi + ".png";
														} else {
															imgpage = outputDir + pgno + "_" + filenamedesi + ".png";
														}
														PdfRenderer.Page page = rendere.openPage(pgno - 1);
														Bitmap gotbitmapR;
														try {
															width = mScreenDensity * page.getWidth() / 216;
															height = mScreenDensity * page.getHeight() / 216;
															Bitmap bitmapR = Bitmap.createBitmap(width, height, ARGB_8888);
															gotbitmapR = getScaledBitmap(bitmapR, width, height);
														} catch (Exception ex) {
															ex.printStackTrace();
															width = getResources().getDisplayMetrics().densityDpi * page.getWidth() / 216;
															height = getResources().getDisplayMetrics().densityDpi * page.getHeight() / 216;
															Bitmap bitmapR = Bitmap.createBitmap(width, height, ARGB_8888);
															gotbitmapR = getScaledBitmap(bitmapR, width, height);
														}
														Canvas canvasR = new Canvas(gotbitmapR);
														canvasR.drawColor(Color.WHITE);
														canvasR.drawBitmap(gotbitmapR, 0, 0, null);
														page.render(gotbitmapR, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
														try (FileOutputStream out = new FileOutputStream(imgpage)) {
															gotbitmapR.compress(Bitmap.CompressFormat.PNG, 100, out);
															out.flush();
															out.close();
															gotbitmapR.recycle();
															Runtime.getRuntime().gc();
														} catch (IOException ex) {
															ex.printStackTrace();
														}
														page.close();
														runOnUiThread(() -> progressDialogoh.setProgress(progress));
													}
												}
											}
										}
									}
								} finally {
									// The finally block closes all three readers even if the page
									// loop throws; reader and rendere stay null when setup fails
									// before they are created.
									document.close();
									if (rendere != null) rendere.close();
									if (reader != null) reader.close();
								}
								// Reached only when the whole loop completes; resets the counter
								// and reports success.
								runOnUiThread(() -> {
									if (progressDialogoh != null) {
										progress = 0;
										progressDialogoh.dismiss();
									}
									new AlertDialog.Builder(PdfExtractObjects.this).setTitle(getResources().getString(R.string.donedot)).setMessage(getResources().getString(R.string.findurimages))
											.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> dialog.dismiss()).setCancelable(false)
											.setIcon(android.R.drawable.ic_dialog_info).show();
								});
								// The local copy is removed once extraction has run; deleteCache
								// then clears the rest of the app's external files.
								file.delete();
								AsyncTask.execute(this::deleteCache);
							} catch (IOException e) {
								e.printStackTrace();
								runOnUiThread(() -> {
									Toast.makeText(PdfExtractObjects.this, getResources().getString(R.string.pdfhasaprob), Toast.LENGTH_SHORT).show();
									Extractimgs.setVisibility(View.INVISIBLE);
									if (progressDialog != null) progressDialog.dismiss();
									if (progressDialogoh != null) {
										progress = 0;
										progressDialogoh.dismiss();
									}
								});
								AsyncTask.execute(this::deleteCache);
							}
						} else {
							// The copy did not produce a file, so the user is asked to try again.
							AsyncTask.execute(this::deleteCache);
							runOnUiThread(() -> {
								if (progressDialog != null) progressDialog.dismiss();
								if (progressDialogoh != null) {
									progress = 0;
									progressDialogoh.dismiss();
								}
								Toast.makeText(PdfExtractObjects.this, getResources().getString(R.string.plstryagn), Toast.LENGTH_SHORT).show();
							});
						}
					}));

				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Prefers the provider's display name for content URIs, falling back to the URI path, then
	 * keeps only the part after the last slash: /storage/x/doc.pdf becomes doc.pdf; a URI with
	 * neither name nor path yields null.
	 */
	private String getFileName(Uri uri) {
		String result = null;
		if (Objects.equals(uri.getScheme(), "content")) {
			try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (result == null) {
			result = uri.getPath();
		}
		if (result != null) {
			int cut = result.lastIndexOf('/');
			if (cut != -1) {
				result = result.substring(cut + 1);
			}
		}
		return result;
	}

	/**
	 * Builds a matrix fitting the source into the target box, centered with aspect ratio kept, and
	 * returns a new bitmap; a 100x200 source for a 50x50 target scales by 0.25 to 25x50.
	 */
	private Bitmap getScaledBitmap(Bitmap bitmap, int bitmapWidth, int bitmapHeight) {
		Matrix matrix = new Matrix();
		RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF dst = new RectF(0, 0, bitmapWidth, bitmapHeight);
		matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
	}


	private void deleteCache() {
		// Clear the app's external files directory and its temporary subfolders
		String cachedirectory = Objects.requireNonNull(getExternalFilesDir(null)).toString();

		File dir = new File(cachedirectory);
		// Direct children are deleted one by one; File.delete removes a directory only when it is
		// empty, so non-empty subfolders survive this loop.
		String[] children = dir.list();
		if (children != null) {
			for (String child : children) {
				new File(dir, child).delete();
			}
		}
		try {
			// The Documents and temp_files subfolders are removed recursively; their failures are
			// printed and do not stop the other deletion.
			deleteDir(getExternalFilesDir("Documents"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			deleteDir(getExternalFilesDir("temp_files"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes depth first and stops at the first child that fails, returning false; a null or
	 * non-existent path also returns false.
	 */
	private boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (String child : children) {
					boolean success = deleteDir(new File(dir, child));
					if (!success) {
						return false;
					}
				}
			}
			return dir.delete();
		} else if (dir != null && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}
	}

	private void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		//Find the currently focused view, so we can grab the correct window token from it.
		View view = activity.getCurrentFocus();
		//If no view currently has focus, create a new one, just so we can grab a window token from it
		if (view == null) {
			// With no focused view, a fresh unattached View supplies the window token passed to
			// the input method manager.
			view = new View(activity);
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
