/* Project stand-in for the MIDP 2 javax.microedition.lcdui.TextBox, built on Android. */
package javax.microedition.lcdui;

import android.app.Activity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evradex.android.NeoMADMIDletActivity;

import java.util.Vector;

/**
 * A screen holding one editable string, shown as an EditText with a button for each command.
 * The Enter key of the EditText gives the first command to the listener.
 */
public class TextBox extends Displayable {

    private String string;
    private int maxSize;
    private int constraints;
    private boolean upperCase = false;

    private final Vector<Command> commands = new Vector<Command>();
    private CommandListener listener;

    private LinearLayout view;
    private EditText edit;

    public TextBox(String title, String text, int maxSize, int constraints) {
        // title is dropped and nothing is checked, where MIDP throws IllegalArgumentException when
        // maxSize is 0 or less or text is longer than maxSize.
        this.string = text;
        this.maxSize = maxSize;
        this.constraints = constraints;
    }

    public void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }

    public void addCommand(Command command) {
        // The same command added twice is kept twice and gets two buttons, where MIDP ignores the
        // second add; a command added after the first show gets no button, as build runs once.
        commands.add(command);
    }

    public void setConstraints(int constraints) {
        this.constraints = constraints;
    }

    /**
     * "MIDP_UPPERCASE_LATIN" starts the input in capitals; any other mode in lower case.
     */
    public void setInitialInputMode(String characterSubset) {
        upperCase = "MIDP_UPPERCASE_LATIN".equals(characterSubset);
    }

    public void setString(String text) {
        if (text != null && text.length() > maxSize) {
            throw new IllegalArgumentException("text longer than " + maxSize);
        }
        string = text;
    }

    /**
     * The text as it was when a command was given.
     */
    public String getString() {
        return string;
    }

    public int setMaxSize(int maxSize) {
        // The string is left as it is even when longer than maxSize, where MIDP truncates the
        // contents and throws IllegalArgumentException for a size of 0 or less.
        this.maxSize = maxSize;
        return maxSize;
    }

    /**
     * Shows the screen in the activity, building its view the first time, with the current string,
     * constraints and maximum size.
     */
    void show(final NeoMADMIDletActivity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (view == null) {
                    build(activity);
                }
                int type = (constraints & 0xFFFF) == TextField.NUMERIC ? InputType.TYPE_CLASS_NUMBER
                        : InputType.TYPE_CLASS_TEXT | (upperCase ? InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS : 0);
                if ((constraints & TextField.PASSWORD) != 0) {
                    type |= type == InputType.TYPE_CLASS_NUMBER ? InputType.TYPE_NUMBER_VARIATION_PASSWORD
                            : InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
                edit.setInputType(type);
                edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
                edit.setText(string == null ? "" : string);
                edit.setSelection(edit.getText().length());
                activity.setCurrentView(view);
                edit.requestFocus();
            }
        });
    }

    private void build(Activity activity) {
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        edit = new EditText(activity);
        edit.setSingleLine(true);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (!commands.isEmpty()) {
                    fire(commands.get(0));
                }
                return true;
            }
        });
        view.addView(edit);
        for (int i = 0; i < commands.size(); i++) {
            final Command command = commands.get(i);
            Button button = new Button(activity);
            button.setText(command.label);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    fire(command);
                }
            });
            view.addView(button);
        }
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void fire(Command command) {
        string = edit.getText().toString();
        if (listener != null) {
            listener.commandAction(command, this);
        }
    }
}
