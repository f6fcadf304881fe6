package de.dormerex.antworld.gui;

import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import java.awt.Font;
import java.io.ByteArrayOutputStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The AntGuiAppender is a customized Logback appender. Elements of the
 * ch.qos.logback.core package are used; an instance of java.io.ByteArrayOutputStream
 * is used. With this output stream the incoming logback data is converted to a
 * String object. Finally, the String is appended to a GUI area by using a javax.swing.JTextArea.
 */
public class AntGuiAppender extends AppenderBase<ILoggingEvent> {

  /**
   * The area is static and shared by every instance, so the appender configured by logback and the
   * one built by the GUI write to and show the same text.
   */
  public static JTextArea area = new JTextArea();

  private PatternLayoutEncoder encoder = new PatternLayoutEncoder();
  private ByteArrayOutputStream out = new ByteArrayOutputStream();

  public AntGuiAppender() {
    area.setFont(new Font("Monospaced", Font.PLAIN, 11));
  }

  @Override
  public void start() {
    try {
      // The encoder writes into the in-memory stream, and each event's bytes are read back from it
      // as text.
      this.encoder.init(this.out);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.start();
  }

  @Override
  protected void append(ILoggingEvent event) {
    try {
      this.encoder.doEncode(event);
      // The bytes are decoded with the platform default charset. The stream is reset right after,
      // so each message holds only one event.
      final String message = new String(this.out.toByteArray());
      this.out.reset();
      // The text area is changed only on the Swing event thread, because logging can happen on any
      // thread.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          area.append(message);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public JTextArea getArea() {
    return area;
  }

  public PatternLayoutEncoder getEncoder() {
    return encoder;
  }

  public void setEncoder(PatternLayoutEncoder encoder) {
    this.encoder = encoder;
  }

}
