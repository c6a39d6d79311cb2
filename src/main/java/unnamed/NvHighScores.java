/*
 * Keeps a ranked high-score table, stores it in a record store and draws it on screen. The
 * constructor loads saved entries and falls back to six zero-score placeholders when loading fails
 * or finds nothing, so the list is never empty once construction ends. submitScore ranks the
 * profile's current name against the table, and insertSorted keeps the entries highest first.
 * submitScore changes only the in-memory list; save rewrites the store from that list. paint reads
 * the same list and highlights the row whose name matches the profile, ignoring case.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class NvHighScores {
    /**
     * Entries in descending score order: index 0 holds the best score and the last entry holds the
     * lowest.
     */
    private Vector scores;
    private Font font;
    private int width;
    private int height;
    /**
     * Supplies the current player name used both for submitting and for highlighting.
     */
    private NvProfile profile;

    public NvHighScores(NvProfile profile, int width, int height, Font font) {
        this.profile = profile;
        this.font = font;
        this.width = width;
        this.height = height;
        scores = new Vector();
        // load() runs first. If it reports failure, anything it read before failing is discarded,
        // because addDefaultScores clears the list before refilling it.
        if (!load() || getCount() <= 0) {
            addDefaultScores();
        }
    }

    /**
     * Replaces the whole list with six zero-score entries, which also sets the table length that
     * submitScore keeps from then on.
     */
    private void addDefaultScores() {
        scores.removeAllElements();
        scores.addElement(new NvHighScore("Noname", 0));
        scores.addElement(new NvHighScore("Noname", 0));
        scores.addElement(new NvHighScore("Noname", 0));
        scores.addElement(new NvHighScore("Noname", 0));
        scores.addElement(new NvHighScore("Noname", 0));
        scores.addElement(new NvHighScore("Noname", 0));
    }

    /**
     * Returns false if the store cannot be opened or enumerated, and leaves the list untouched in
     * that case. Otherwise it clears the list and rebuilds it from every record. A true result
     * from an empty store gives an empty list, which the constructor treats the same as a failure.
     */
    public boolean load() {
        RecordStore store = null;
        RecordEnumeration records = null;
        boolean success = true;
        try {
            // The true flag creates the store when it does not exist yet, so a first run reads
            // zero records.
            store = RecordStore.openRecordStore("mahmatch.hsc", true);
        } catch (RecordStoreException ex) {
            System.out.println(ex);
            ex.printStackTrace();
            return false;
        }

        try {
            // With no filter and no comparator, records come back in no set order, so insertSorted
            // restores the ranking.
            records = store.enumerateRecords(null, null, false);
        } catch (RecordStoreException ex) {
            System.out.println(ex);
            ex.printStackTrace();
            return false;
        }
        scores.removeAllElements();
        try {
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                ByteArrayInputStream byteInput = new ByteArrayInputStream(store.getRecord(id));
                DataInputStream dataInput = new DataInputStream(byteInput);
                try {
                    // Each record holds one entry, a UTF name followed by a four-byte int score,
                    // matching what save writes. A truncated record is skipped and flags failure,
                    // but the loop goes on to the next record.
                    insertSorted(new NvHighScore(dataInput.readUTF(), dataInput.readInt()));
                } catch (EOFException ex) {
                    System.out.println(ex);
                    ex.printStackTrace();
                    success = false;
                }
            }
        } catch (RecordStoreException ex) {
            System.out.println(ex);
            ex.printStackTrace();
            success = false;
        } catch (IOException ex) {
            System.out.println(ex);
            ex.printStackTrace();
            success = false;
        }

        try {
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            System.out.println(ex);
            ex.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Rewrites the store from scratch: every existing record is deleted, then one record is added
     * per list entry in ranking order. Errors are printed and do not stop the remaining steps.
     */
    public void save() {
        RecordStore store = null;
        RecordEnumeration records = null;
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        DataOutputStream dataOutput = new DataOutputStream(byteOutput);
        byte[] bytes;

        try {
            store = RecordStore.openRecordStore("mahmatch.hsc", true);
        } catch (RecordStoreException ex) {
            System.out.println(ex);
            ex.printStackTrace();
            return;
        }

        try {
            records = store.enumerateRecords(null, null, false);
        } catch (RecordStoreException ex) {
            System.out.println(ex);
            ex.printStackTrace();
            return;
        }
        try {
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                try {
                    store.deleteRecord(id);
                } catch (RecordStoreException ex) {
                    System.out.println(ex);
                    ex.printStackTrace();
                }
            }
        } catch (RecordStoreException ex) {
            System.out.println(ex);
            ex.printStackTrace();
        }
        for (int i = 0; i < getCount(); i++) {
            NvHighScore s = (NvHighScore) scores.elementAt(i);
            try {
                dataOutput.writeUTF(s.name);
                dataOutput.writeInt(s.score);
                dataOutput.flush();
            } catch (IOException ex) {
                System.out.println(ex);
                ex.printStackTrace();
            }
            bytes = byteOutput.toByteArray();
            try {
                store.addRecord(bytes, 0, bytes.length);
                // Clearing the buffer after each add keeps the next record from carrying the
                // previous entry's bytes.
                byteOutput.reset();
            } catch (RecordStoreException ex) {
                System.out.println(ex);
                ex.printStackTrace();
            }
        }

        try {
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            System.out.println(ex);
            ex.printStackTrace();
        }
    }

    public int getCount() {
        return scores.size();
    }

    /**
     * If the profile's name, ignoring case, already has an entry, that entry is replaced only by a
     * strictly higher score. Otherwise the score must beat the last and lowest entry; it is then
     * inserted and the last entry is dropped, so the table keeps its length. Example: six entries
     * ending in 0 and a score of 40 from a new name, so 40 goes in above the zeros and one zero
     * falls off.
     */
    public void submitScore(int score) {
        NvHighScore newScore = new NvHighScore(profile.getPlayerName(), score);
        int existingIndex = findPlayerIndex();
        if (existingIndex != -1) {
            NvHighScore existingScore = (NvHighScore) scores.elementAt(existingIndex);
            if (newScore.score > existingScore.score) {
                scores.removeElementAt(existingIndex);
                insertSorted(newScore);
            }
        } else {
            // Relies on the list being non-empty, which the constructor ensures.
            NvHighScore lastScore = (NvHighScore) scores.elementAt(getCount() - 1);
            if (newScore.score > lastScore.score) {
                insertSorted(newScore);
                // The new score beat the last entry, so insertSorted placed it ahead of that
                // entry, and the entry removed here is the old lowest one.
                scores.removeElementAt(getCount() - 1);
            }
        }
    }

    /**
     * Inserts before the first entry with a strictly lower score, so equal scores leave the
     * earlier entries ahead. Example: with scores 90, 50, 50, 0, a new 50 lands at index 3, before
     * the 0. If no entry is lower, the new entry is appended.
     */
    private void insertSorted(NvHighScore newScore) {
        for (Enumeration e = scores.elements(); e.hasMoreElements();) {
            NvHighScore s = (NvHighScore) e.nextElement();
            if (s.score < newScore.score) {
                scores.insertElementAt(newScore, scores.indexOf(s));
                return;
            }
        }
        scores.addElement(newScore);
    }

    /**
     * Compares names ignoring case, so "abc" matches a stored "ABC". Returns the index of the
     * first match, or -1 if there is none.
     */
    public int findPlayerIndex() {
        String playerName = profile.getPlayerName();
        for (int i = 0; i < getCount(); i++) {
            String upperName = playerName.toUpperCase();
            NvHighScore s = (NvHighScore) scores.elementAt(i);
            if (upperName.compareTo(s.name.toUpperCase()) == 0) {
                return i;
            }
        }
        return -1;
    }

    public void paint(Graphics g) {
        String text = TextResources.getString(2);
        int fontHeight = font.getHeight();
        // Centers a block of getCount() + 2 rows (title, one blank row, then the entries) with
        // 3-pixel gaps between rows. Example: font height 10 and six entries give 8 rows, 8*10 +
        // 7*3 = 101 pixels, so on a 200-pixel screen offsetY = (200 - 101) / 2 = 49.
        int offsetY = (this.height - ((fontHeight * (getCount() + 2)) + (3 * ((getCount() + 2) - 1)))) / 2;
        // Template of the widest expected row, used to align name and score columns
        String scoreString = "Jane Doeson   9999";
        int middleTextOffset = (width - font.stringWidth(text)) / 2;
        // The template's width spans from the start of the name column to the right edge of the
        // score column, and that span is centered on screen.
        int playerNameOffset = (width - font.stringWidth(scoreString)) / 2;
        int scoreOffset = playerNameOffset + font.stringWidth(scoreString);
        g.setFont(font);

        // Each string is drawn twice: first in a dark color, then in a bright color one pixel down
        // and right, which gives a drop shadow.
        g.setColor(64, 32, 0);
        g.drawString(text, middleTextOffset, offsetY, Graphics.LEFT | Graphics.TOP);
        g.setColor(255, 128, 0);
        g.drawString(text, middleTextOffset + 1, offsetY + 1, Graphics.LEFT | Graphics.TOP);

        // Steps past the title and the blank row, moving down two font heights plus one gap.
        offsetY += (fontHeight + fontHeight + 3);

        String playerName = profile.getPlayerName().toUpperCase();
        for (int i = 0; i < getCount(); i++) {
            NvHighScore s = (NvHighScore) scores.elementAt(i);
            // The profile's name is matched ignoring case, as in findPlayerIndex, and that row is
            // drawn in yellow instead of orange.
            if (playerName.compareTo(s.name.toUpperCase()) == 0) {
                g.setColor(64, 64, 0);
                g.drawString(s.name, playerNameOffset, offsetY, Graphics.LEFT | Graphics.TOP);
                g.setColor(255, 255, 0);
                g.drawString(s.name, playerNameOffset + 1, offsetY + 1, Graphics.LEFT | Graphics.TOP);

                scoreString = Integer.toString(s.score);
                g.setColor(64, 64, 0);
                // Scores are right-aligned by subtracting their width from scoreOffset.
                g.drawString(scoreString, scoreOffset - font.stringWidth(scoreString), offsetY, Graphics.LEFT | Graphics.TOP);
                g.setColor(255, 255, 0);
                g.drawString(scoreString, (scoreOffset - font.stringWidth(scoreString)) + 1, offsetY + 1, Graphics.LEFT | Graphics.TOP);
            } else {
                g.setColor(64, 32, 0);
                g.drawString(s.name, playerNameOffset, offsetY, Graphics.LEFT | Graphics.TOP);
                g.setColor(255, 128, 0);
                g.drawString(s.name, playerNameOffset + 1, offsetY + 1, Graphics.LEFT | Graphics.TOP);

                scoreString = Integer.toString(s.score);
                g.setColor(64, 32, 0);
                g.drawString(scoreString, scoreOffset - font.stringWidth(scoreString), offsetY, Graphics.LEFT | Graphics.TOP);
                g.setColor(255, 128, 0);
                g.drawString(scoreString, (scoreOffset - font.stringWidth(scoreString)) + 1, offsetY + 1, Graphics.LEFT | Graphics.TOP);
            }
            offsetY += fontHeight + 3;
        }
    }
}
