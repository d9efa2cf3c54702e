package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.ErrorDialog;
import au.gov.jalritia.stats.ProgressDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Answers the modal dialogs that the jobs open, as the user would, from a thread of its own, and keeps the
 * text each dialog showed when answered. Answers given with press/chooseFile are used once, in the order
 * given, then those given with always; an error dialog is closed and a finished progress dialog
 * confirmed without being asked.
 */
class DialogRobot implements Runnable {

    /** Runs on the event thread; true when it answered the dialog. */
    interface Answer {
        boolean answer(Window dialog, String text) throws Exception;
    }

    /** Title and text of every answered dialog, oldest first. */
    final List<String> shown = new CopyOnWriteArrayList<String>();

    private final List<Answer> answers = new CopyOnWriteArrayList<Answer>();
    private final List<Answer> always = new CopyOnWriteArrayList<Answer>();

    void start() {
        Thread thread = new Thread(this, "dialog robot");
        thread.setDaemon(true);
        thread.start();
    }

    void add(Answer answer) {
        answers.add(answer);
    }

    /** An answer for every dialog it fits, tried after the next one-time answer. */
    void always(Answer answer) {
        always.add(answer);
    }

    /** Every AUSkey password dialog: the password given, the store loaded, OK with the key it offers. */
    void answerAuskeyPassword(final String password) {
        always(new Answer() {
            public boolean answer(Window dialog, String text) {
                if (!(dialog instanceof AuskeyPasswordDialog)) {
                    return false;
                }
                find(dialog, JPasswordField.class).setText(password);
                press(dialog, "Load keystore");
                return press(dialog, "OK");
            }
        });
    }

    /** The next dialog whose text contains textPart: press the button labelled button. */
    void press(final String textPart, final String button) {
        add(new Answer() {
            public boolean answer(Window dialog, String text) {
                return text.contains(textPart) && press(dialog, button);
            }
        });
    }

    /** The next file chooser: choose file and approve. */
    void chooseFile(final File file) {
        add(new Answer() {
            public boolean answer(Window dialog, String text) {
                JFileChooser chooser = find(dialog, JFileChooser.class);
                if (chooser == null) {
                    return false;
                }
                chooser.setSelectedFile(file);
                chooser.approveSelection();
                return true;
            }
        });
    }

    /** Texts of the answered dialogs that contain part. */
    List<String> shown(String part) {
        List<String> found = new ArrayList<String>();
        for (String s : shown) {
            if (s.contains(part)) {
                found.add(s);
            }
        }
        return found;
    }

    boolean idle() {
        return answers.isEmpty();
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(200);
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        poll();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The next answer is tried on each showing dialog; one dialog can take several answers in turn. */
    private void poll() {
        for (Window dialog : showing()) {
            String text = text(dialog);
            try {
                boolean done = !answers.isEmpty() && answers.get(0).answer(dialog, text);
                if (done) {
                    answers.remove(0);
                }
                for (Answer answer : always) {
                    done = done || answer.answer(dialog, text);
                }
                if (done || dialog instanceof ErrorDialog && press(dialog, "Close")
                        || dialog instanceof ProgressDialog && press(dialog, "OK")) {
                    shown.add(text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Texts of the dialogs now showing (read off the event thread, for failure messages). */
    List<String> showingTexts() {
        List<String> texts = new ArrayList<String>();
        for (Window w : showing()) {
            StringBuilder buttons = new StringBuilder();
            for (AbstractButton b : all(w, AbstractButton.class)) {
                buttons.append(" [").append(b.getText()).append(b.isEnabled() ? "" : " disabled").append(b.isShowing() ? "" : " hidden").append(']');
            }
            texts.add(w.getClass().getSimpleName() + ": " + text(w) + buttons);
        }
        return texts;
    }

    private static List<Window> showing() {
        List<Window> list = new ArrayList<Window>();
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w.isShowing()) {
                list.add(w);
            }
        }
        return list;
    }

    /**
     * Presses the enabled, showing button labelled label, after this round (the press may open a modal
     * dialog); false when there is none.
     */
    static boolean press(Container c, String label) {
        for (final AbstractButton b : all(c, AbstractButton.class)) {
            if (label.equals(b.getText()) && b.isEnabled() && b.isShowing()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        b.doClick();
                    }
                });
                return true;
            }
        }
        return false;
    }

    static String text(Window dialog) {
        StringBuilder text = new StringBuilder(((Dialog) dialog).getTitle());
        for (Component c : all(dialog, Component.class)) {
            if (c instanceof JLabel && ((JLabel) c).getText() != null) {
                text.append('\n').append(((JLabel) c).getText());
            } else if (c instanceof JTextComponent) {
                text.append('\n').append(((JTextComponent) c).getText());
            }
        }
        return text.toString();
    }

    static <T> T find(Container c, Class<T> type) {
        List<T> found = all(c, type);
        return found.isEmpty() ? null : found.get(0);
    }

    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }
}
