/*
 * Replacement for the ffmpeg service that the app's screens start (the original runs a bundled
 * native ffmpeg, which no registry serves). This one hands the argument array to the machine's
 * ffmpeg and reports through the status files that the screens poll, all in
 * FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR:
 *   out.txt        ffmpeg's log
 *   size.txt       the whole seconds of output done so far (ffmpeg's time=), a line each
 *   slideshow.txt  the frames done so far (ffmpeg's frame=), a line each
 *   finish.txt     FAIL when ffmpeg ends with an error
 * Extras: "FSC" 0 with "FSCI" (String[], "ffmpeg" first) runs a command; "FSC" 1 ends it.
 * The service stops itself when ffmpeg ends. The screens' commands were written for the bundled
 * ffmpeg: they turn rotated videos upright themselves (transpose), so no input is rotated
 * automatically, and their concat lists name files by absolute path, which it accepted.
 */
package com.media.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valnedor.util.FileUtilsStatic;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ffmpegService extends Service {
  static final Pattern TIME = Pattern.compile("time=\\s*(\\d+):(\\d+):(\\d+)");
  static final Pattern FRAME = Pattern.compile("frame=\\s*(\\d+)");

  private Process process;
  private volatile boolean cancelled;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    int command = intent == null ? -1 : intent.getIntExtra("FSC", -1);
    if (command == 0) {
      final String[] args = intent.getStringArrayExtra("FSCI");
      Thread worker = new Thread(new Runnable() {
        @Override
        public void run() {
          runFFmpeg(args);
        }
      }, "ffmpeg");
      worker.start();
    } else if (command == 1) {
      cancel();
      stopSelf();
    }
    return START_NOT_STICKY;
  }

  private synchronized void cancel() {
    cancelled = true;
    if (process != null)
      process.destroy();
  }

  void runFFmpeg(String[] args) {
    String dir = FileUtilsStatic.DEFAULT_CONVERT_DEST_DIR;
    new File(dir).mkdirs();
    boolean ok = false;
    try {
      List<String> command = new ArrayList<String>();
      String previous = "";
      for (String arg : args) {
        if (arg.equals("-i")) {
          // the screens' concat lists name their files by absolute path
          if (previous.equals("concat")) {
            command.add("-safe");
            command.add("0");
          }
          command.add("-noautorotate");
        }
        command.add(arg);
        previous = arg;
      }
      ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
        .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
      synchronized (this) {
        if (cancelled)
          return;
        process = builder.start();
      }
      Writer out = new FileWriter(dir + "out.txt", true);
      Writer size = new FileWriter(dir + "size.txt", true);
      Writer frames = new FileWriter(dir + "slideshow.txt", true);
      InputStream log = new BufferedInputStream(process.getInputStream());
      StringBuilder line = new StringBuilder();
      int c;
      // ffmpeg ends its progress lines with \r, its other lines with \n
      while ((c = log.read()) != -1) {
        if (c != '\r' && c != '\n') {
          line.append((char) c);
          continue;
        }
        if (line.length() == 0)
          continue;
        report(line.toString(), out, size, frames);
        line.setLength(0);
      }
      if (line.length() > 0)
        report(line.toString(), out, size, frames);
      ok = process.waitFor() == 0;
      out.close();
      size.close();
      frames.close();
    } catch (IOException e) {
      Log.e("ffmpegService", "ffmpeg: " + e.getMessage());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } finally {
      if (!ok && !cancelled)
        writeLine(dir + "finish.txt", "FAIL");
      stopSelf();
    }
  }

  private static void report(String line, Writer out, Writer size, Writer frames)
    throws IOException {
    out.write(line + "\n");
    out.flush();
    Matcher time = TIME.matcher(line);
    if (time.find()) {
      long seconds = Long.parseLong(time.group(1)) * 3600 + Long.parseLong(time.group(2)) * 60
        + Long.parseLong(time.group(3));
      size.write(seconds + "\n");
      size.flush();
    }
    Matcher frame = FRAME.matcher(line);
    if (frame.find()) {
      frames.write(frame.group(1) + "\n");
      frames.flush();
    }
  }

  private static void writeLine(String path, String text) {
    try {
      Writer writer = new FileWriter(path, true);
      writer.write(text + "\n");
      writer.close();
    } catch (IOException e) {
      Log.e("ffmpegService", "write " + path + ": " + e.getMessage());
    }
  }
}
