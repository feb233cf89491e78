/*
 * Keeps characters in an array that grows on demand, with count marking how many are in use, so
 * writes append or overwrite in place and toString copies only the used prefix.
 */
package unnamed;

/**
 * The game's mutable text: a character buffer like StringBuffer. setCharAt past the end grows the
 * text, so a fixed-width field can be filled digit by digit.
 */
public class TextLabel {
    private char[] chars;
    private int count;
    private int growBy;

    public TextLabel(String text) {
        this(text.length(), 8);
        append(text);
    }

    public TextLabel(int capacity, int growBy) {
        this.chars = new char[capacity];
        this.growBy = growBy;
    }

    private void ensure(int size) {
        if (size > this.chars.length) {
            // Grows to the needed size plus growBy: with capacity 4 and count 4, one append asks
            // for 5 and gets an array of 13.
            char[] grown = new char[size + this.growBy];
            System.arraycopy(this.chars, 0, grown, 0, this.count);
            this.chars = grown;
        }
    }

    public TextLabel append(char c) {
        ensure(this.count + 1);
        this.chars[this.count++] = c;
        return this;
    }

    public TextLabel append(String text) {
        for (int i = 0; i < text.length(); i++) {
            append(text.charAt(i));
        }
        return this;
    }

    public TextLabel append(TextLabel text) {
        if (text != null) {
            for (int i = 0; i < text.count; i++) {
                append(text.chars[i]);
            }
        }
        return this;
    }

    public TextLabel append(int value) {
        return append(String.valueOf(value));
    }

    public void setCharAt(int index, char c) {
        ensure(index + 1);
        // Gaps are padded with spaces: with count 2, setCharAt(5, '7') writes spaces at 2 to 4 and
        // leaves count 6.
        for (; this.count <= index; this.count++) {
            this.chars[this.count] = ' ';
        }
        this.chars[index] = c;
    }

    public void setLength(int length) {
        ensure(length);
        for (; this.count < length; this.count++) {
            this.chars[this.count] = ' ';
        }
        // Shrinking only lowers count; characters past it stay in the array unseen.
        this.count = length;
    }

    public int length() {
        return this.count;
    }

    // A copy that later changes to this text leave alone.
    public TextLabel toText() {
        // Capacity equals the current length; a later append on the copy grows it.
        TextLabel copy = new TextLabel(this.count, this.growBy);
        return copy.append(this);
    }

    public String toString() {
        return new String(this.chars, 0, this.count);
    }
}
