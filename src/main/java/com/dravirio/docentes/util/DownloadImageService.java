/*
 * Downloads the splash image, carousel images and student photos named in the app's stored JSON
 * from an S3 bucket into the ClassroomApp/IMG folder on external storage, one file at a time. Each
 * start command makes sure the folders exist, builds a queue of URL and target-file pairs, and
 * starts on its head. Each transfer's listener pulls the next pair when that transfer completes,
 * fails or reports an error. Files already on disk are skipped, and an empty queue stops the
 * service. The S3 client is built on the first file that actually needs fetching and is reused
 * after that.
 */
package com.dravirio.docentes.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Pair;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.dravirio.docentes.models.ImageVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.storage.CarouselStorage;
import com.dravirio.docentes.storage.StateStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadImageService extends IntentService {

  /**
   * A JVM system property that a device never has. When set, e.g. to "http://127.0.0.1:9000", the
   * S3 client reaches that address in path style (a local S3, stubs/server/s3), and a plain
   * credentials provider stands in for Cognito's identity pool.
   */
  public static final String PROPERTY_S3_ENDPOINT = "dravirio.s3.endpoint";

  private static final String DIRECTORY_APP_NAME = "ClassroomApp";
  private static final String DIRECTORY_IMAGE = "IMG";

  /**
   * Queue of pending downloads, consumed from the front by downloadNextImage and rebuilt from
   * storage on every start command.
   */
  private List<Pair<String, File>> urlAndFileImages;

  /**
   * Null until configureAmazonS3 runs, so no client is built when every file already exists.
   */
  private TransferUtility transferUtility;
  private TransferNetworkLossHandler transferNetworkLossHandler;
  private boolean isReceiverNotRegistered = true;

  public DownloadImageService() {
    super("DownloadImageService");
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    // IntentService's own start is not used: it would stop the service as soon as the empty
    // onHandleIntent returns. downloadNextImage stops it once the queue is empty.
    this.startServiceThread();
    return START_NOT_STICKY;
  }

  /**
   * The folders must exist before anything is queued, because downloads write straight into IMG;
   * if they can't be made, the method returns without queuing anything.
   */
  private void startServiceThread() {
    Boolean initializeFolders = this.initializeFolders();
    if (!initializeFolders) return;
    this.urlAndFileImages = this.getListDownloadImages();
    // Student photos go after the splash and carousel entries, so they are fetched last.
    this.urlAndFileImages.addAll(this.getListDownloadImagesPhotos());
    this.downloadNextImage();
  }

  /**
   * Returns false when external storage is not mounted or a folder can't be created. A failure to
   * create .nomedia is only printed and still yields true.
   */
  private Boolean initializeFolders() {
    boolean mExternalStorageAvailable;
    String state = Environment.getExternalStorageState();

    if (Environment.MEDIA_MOUNTED.equals(state)) {
      // We can read and write the media
      mExternalStorageAvailable = true;
    } else {
      // Cant do anything, storage is not mounted.
      mExternalStorageAvailable = false;
    }

    if (!mExternalStorageAvailable) return false;

    String applicationPath = DIRECTORY_APP_NAME;
    File baseDir = new File(Environment.getExternalStorageDirectory(), applicationPath);
    if (!baseDir.exists()) {
      if (!baseDir.mkdir()) {
        return false;
      }
    }
    baseDir = new File(baseDir, DIRECTORY_IMAGE);
    if (!baseDir.exists()) {
      if (!baseDir.mkdir()) {
        return false;
      } else {
        // The .nomedia marker keeps media scanners from listing these images in galleries, and it
        // is only written when IMG is newly created.
        File noMedia = new File(baseDir, ".nomedia");
        if (!noMedia.exists()) {
          try {
            noMedia.createNewFile();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }

    return true;
  }

  private ArrayList<Pair<String, File>> getListDownloadImages() {

    CarouselStorage carouselStorage = CarouselStorage.getInstance(getApplicationContext());
    ImageVo splash = ImageVo.fromJson(carouselStorage.getImagesSplashJson());
    List<ImageVo> imagesCarousel = ImageVo.fromJson(carouselStorage.getImagesCarouselJson());
    ArrayList<Pair<String, File>> list = new ArrayList<>();

    File baseDir = new File(Environment.getExternalStorageDirectory(), DIRECTORY_APP_NAME);
    String url;
    File file;
    Pair<String, File> element;
    baseDir = new File(baseDir, DIRECTORY_IMAGE);

    // The splash image is queued first so it is fetched before the carousel.
    if (splash != null && splash.getUrl() != null) {
      url = splash.getUrl().trim();
      file = new File(baseDir, FileUtil.getFileName(url));
      element = new Pair<>(url, file);
      list.add(element);
    }

    if (imagesCarousel != null && imagesCarousel.size() > 0) {
      for (ImageVo image : imagesCarousel) {
        url = image.getUrl().trim();
        file = new File(baseDir, FileUtil.getFileName(url));
        element = new Pair<>(url, file);
        list.add(element);
      }
    }
    return list;
  }

  /**
   * Student photo URLs get the same naming as the carousel images. An absent student list yields
   * an empty list, not null.
   */
  private ArrayList<Pair<String, File>> getListDownloadImagesPhotos() {

    StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
    List<StudentVo> students = StudentVo.fromJson(stateStorage.getStudentList());
    ArrayList<Pair<String, File>> list = new ArrayList<>();

    if (students != null) {
      File baseDir = new File(Environment.getExternalStorageDirectory(), DIRECTORY_APP_NAME);
      baseDir = new File(baseDir, DIRECTORY_IMAGE);

      String url;
      File file;
      Pair<String, File> element;

      for (StudentVo student : students) {
        url = student.getPhoto().trim();
        file = new File(baseDir, FileUtil.getFileName(url));
        element = new Pair<>(url, file);
        list.add(element);
      }
    }

    return list;
  }

  /**
   * Called once at start and then from the transfer callbacks. Removing the head means each pair
   * is attempted only once per start.
   */
  private void downloadNextImage() {
    if (this.urlAndFileImages != null && !this.urlAndFileImages.isEmpty()) {
      Pair<String, File> first = this.urlAndFileImages.remove(0);
      this.downloadImageS3(first.first, first.second);
    } else {
      this.stopSelf();
    }
  }

  /**
   * Without the endpoint property, Cognito supplies credentials for the pool in EU_WEST_1. With it
   * set, fixed keys are used and the client is pointed at that address.
   */
  private void configureAmazonS3() {
    String poolID = "YOUR_IDENTITY_POOL_ID";
    String localEndpoint = System.getProperty(PROPERTY_S3_ENDPOINT);

    // Initialize the Amazon Cognito credentials provider; a local S3 takes plain fixed keys instead
    AWSCredentialsProvider credentialsProvider = localEndpoint != null
      ? new StaticCredentialsProvider(new BasicAWSCredentials("local", "local")) :
      new CognitoCachingCredentialsProvider(
        getApplicationContext(),
        poolID, // Identity Pool ID
        Regions.EU_WEST_1 // Region
      );

    AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
    s3.setRegion(Region.getRegion(Regions.EU_WEST_1));
    if (localEndpoint != null) {
      s3.setEndpoint(localEndpoint);
      // Path-style access puts the bucket in the URL path instead of the host name, so a single
      // local address can serve it.
      s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
    }

    transferUtility =
      TransferUtility.builder()
        .s3Client(s3)
        .context(getApplicationContext())
        .build();

  }

  /**
   * The S3 key is everything after the bucket name and one separator character. For example,
   * ".../api.school-app.example/img/a.jpg" gives the key "img/a.jpg". This means the URL must
   * contain the bucket name.
   */
  private void downloadImageS3(String urlImg, final File fileImg) {

    // An existing file is never fetched again, which is why failed transfers delete their target
    // below.
    if (fileImg != null && !fileImg.exists()) {
      if (this.transferUtility == null) this.configureAmazonS3();
      String bucketName = "api.school-app.example";
      int pos = urlImg.indexOf(bucketName) + bucketName.length() + 1;
      String key = urlImg.substring(pos);
      TransferObserver transferObserver = this.transferUtility.download(bucketName, key, fileImg);
      transferObserver.setTransferListener(new TransferListener() {
        @Override
        public void onError(int id, Exception e) {
          downloadNextImage();
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
          // Other states, such as in progress or waiting, do nothing, so the queue only advances
          // when a transfer ends. On failure, the partial file is removed so a later start retries
          // it instead of skipping it as already present.
          if (state.name().equalsIgnoreCase("COMPLETED")) downloadNextImage();
          else if (state.name().equalsIgnoreCase("FAILED")) {
            clearImage(fileImg);
            downloadNextImage();
          }
        }
      });
    } else {
      this.downloadNextImage();
    }
  }

  private void clearImage(final File fileImg) {
    if (fileImg != null) fileImg.delete();
  }

  /**
   * The service is only started, never bound.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Left empty because onStartCommand is overridden and never hands intents to the worker thread.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
  }

}
