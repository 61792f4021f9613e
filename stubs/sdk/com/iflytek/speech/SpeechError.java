// Stand-in for the iFlytek speech SDK's SpeechError: why recognition ended early.
package com.iflytek.speech;

public class SpeechError {
}
