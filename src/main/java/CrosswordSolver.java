import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The application to solve crosswords on a phone.
 */
public class CrosswordSolver extends MIDlet implements CommandListener {

    private Command exitCommand;
    private Command helpCommand;
    private Command okCommand;
    private Command backCommand;

    private String lastWord = "";

    List list;
    TextBox textBox;

    volatile boolean searching = false;
    Thread search;

    public CrosswordSolver() {
        okCommand = new Command("OK", Command.OK, 1);
        helpCommand = new Command("Help", Command.HELP, 3);
        exitCommand = new Command("Exit", Command.EXIT, 2);
        backCommand = new Command("Back", Command.BACK, 1);

        list = new List(null, List.EXCLUSIVE);
        list.addCommand(backCommand);
        list.setCommandListener(this);

        // Input is limited to 25 characters.
        textBox = new TextBox("Enter known characters", lastWord, 25, TextField.ANY);
        textBox.addCommand(okCommand);
        textBox.addCommand(helpCommand);
        textBox.addCommand(exitCommand);
        textBox.setCommandListener(this);
    }

    protected void startApp() {
        Display display = Display.getDisplay(this);
        display.setCurrent(textBox);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable s) {
        Display display = Display.getDisplay(this);
        if (c == exitCommand) {
            destroyApp(false);
            notifyDestroyed();
        }
        else if (c == helpCommand) {
            Alert alert = new Alert("Help", "Crossword Solver\n\nSimply enter the known characters for the clue you are trying to solve. Use a ? for unknown characters. For example, entering f?e?d will return the results field, fiend, fremd and freud. If more than 500 results are found, only the first 500 will be displayed.\n\nCopyright Jane Doe 2005. http://www.crossword.example/", null, AlertType.INFO);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
        }
        else if (c == backCommand) {
            searching = false;
            // A running search sees the cleared flag and ends after its current line; waiting for
            // it keeps it from adding to the emptied list or clearing the flag of a new search.
            if (search != null) {
                try {
                    search.join();
                }
                catch (InterruptedException e) {
                }
            }
            display.setCurrent(textBox);
            list.deleteAll();
        }
        else if (c == okCommand) {
            // Convert the string to a char array ready for processing.
            final char[] word = textBox.getString().trim().toLowerCase().toCharArray();

            int question = 0;
            for (int i = 0; i < word.length; i++) {
                if (word[i] == '?') {
                    question++;
                }
            }

            // Input without any '?' starts no search and the text box stays on screen.
            if (question > 0) {
                list.setTitle("Searching");
                display.setCurrent(list);
                searching = true;

                search = new Thread() {
                    // The search runs on its own thread so commandAction returns at once and Back
                    // can still be handled while the dictionary is read.
                    public void run() {
                        int limit = 500;
                        int count = 0;
                        try {
                            InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream("/dict.txt"));
                            String line = null;
                            // The searching flag is checked before each line, so pressing Back
                            // stops this loop after the current line.
                            while ((line = readLine(reader)) != null && searching) {
                                char[] match = line.toCharArray();

                                if (match.length == word.length) {
                                    // Now use this match to compare with the input word and see
                                    // if any real matches occur.
                                    boolean same = true;
                                    for (int i = 0; i < word.length; i++) {
                                        // Unless there is a wildcard character or the characters
                                        // are the same, the word is no longer the same.
                                        if (word[i] != '?' && word[i] != match[i]) {
                                            same = false;
                                            break;
                                        }
                                    }

                                    // If the word was the same, add it to the list.
                                    if (same) {
                                        list.append(new String(match), null);
                                    }
                                }

                                // Stop reading if we have enough results.
                                if (list.size() >= limit) {
                                    break;
                                }

                                // Counts lines read, not matches; the title is refreshed every 50
                                // lines, e.g. "Searching 100 words" after 100 lines.
                                count++;
                                if (count % 50 == 0) {
                                    list.setTitle("Searching "+count+" words");
                                }
                            }
                            reader.close();

                            if (list.size() >= limit) {
                                list.setTitle(limit+"+ Results");
                            }
                            else {
                                list.setTitle(list.size()+" Results");
                            }
                        }
                        catch (IOException e) {
                            // This shouldn't happen.
                            textBox.setString("Error: could not read dictionary file.");
                        }
                        // Runs after the error path as well, and replaces "0 Results" with this
                        // message.
                        if (list.size() == 0) {
                            list.setTitle("No results found");
                        }
                        searching = false;
                    }
                };
                search.start();
            }
        }
    }

    /**
     * Read a single line of text from the reader.
     *
     * @param reader the InputStreamReader to read from.
     * @return the line of text, or null at the end of the stream.
     */
    final String readLine(InputStreamReader reader) throws IOException {
        StringBuffer buffer = new StringBuffer(16);
        int i;
        char c = 0;
        // Each character is read on its own until '\n', which is dropped rather than appended; c
        // only takes a value when a read succeeds.
        while ((i = reader.read()) >= 0 && (c = (char)i) != '\n') {
            buffer.append(c);
        }
        // Null is returned only when the stream ends with nothing buffered, so a last line without
        // a trailing newline is still returned and a blank line comes back as an empty string.
        if (i == -1 && buffer.length() == 0) {
            return null;
        }
        return buffer.toString();
    }

}
