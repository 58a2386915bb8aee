/*
 * Stand-in for FFmpegAndroid (com.writingminds:FFmpegAndroid), whose ffmpeg is an Android device
 * binary that cannot run here. It keeps the classes and members the app calls and hands each
 * command to the ffmpeg of this machine (Debian's package; the system property ffmpeg.path names
 * another).
 */

package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
