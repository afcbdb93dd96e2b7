/*
 * Turns the text of an ls long listing into one entry per regular file, keeping each file's name.
 * parseList splits the output into lines and keeps only those whose type character is '-'. The
 * private constructor hands each kept line to parseLine, which walks the space-separated columns
 * and fills the size, date text and name fields. It throws when any of these is missing or when
 * the date does not fit dateFormat, and such a line is printed and left out of the result.
 */
package com.minobex.sp.remote.listing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class LsEntry
{
    /**
     * Command prefix whose output layout parseLine expects. With -g and -o the owner and group
     * columns are left out, and long-iso prints the date and time as two columns, so the name
     * starts at the sixth column. The prefix ends with a space so an argument can follow it.
     */
    public static String                                       lsCommand = "ls --color=never --time-style=long-iso -gol ";

    /**
     * Pattern for the long-iso date and time once parseLine has joined them with a space.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private long                           size;
    private String                         name;
    private String                         dateText;


    public enum ListingMode
    {
        NORMAL(0);

        ListingMode(int value)
        {
        }
    }

    public static List<LsEntry> parseList(final String listing)
    {
        final List<LsEntry> entries = new ArrayList<LsEntry>();
        final StringTokenizer st = new StringTokenizer(listing, "\n");

        // Read each line
        while(st.hasMoreTokens())
        {
           final String line = st.nextToken();

           // Only regular-file lines get through; directory and link lines and the leading total
           // line start with other characters.
           if (line != null && line.startsWith("-"))
           {
              try
              {
                 LsEntry.ListingMode mode = ListingMode.NORMAL;
                 entries.add(new LsEntry(line));
              }
              catch (Exception ex)
              {
                 // Failures are only printed, and the line is left out of the result. These
                 // include the RuntimeExceptions from parseLine and a NumberFormatException from a
                 // non-numeric size.
                 ex.printStackTrace();
              }
           }
        }

        return entries;
    }


    private LsEntry(final String line) throws ParseException
    {
        parseLine(line);
    }

    public final String getName()
    {
        return name;
    }



    @Override
    public final String toString()
    {
        return name;
    }


    private final void parseLine(final String line) throws ParseException
    {
        // Splitting on a single space gives an empty token for every extra space, so position
        // counts only the tokens that are kept. Example: "-rw-r--r-- 1 512 D T my  file" gives 0
        // mode, 1 link count, 2 size 512, 3 and 4 the date and time, 5 "my". The double space
        // there falls before the tenth column, so the name becomes "my file".
        final String[] tokens = line.split(" ");
        int position = 0;

        // These are sentinels checked after the loop. An empty text or a -1 means that column was
        // never reached.
        dateText = "";
        size = -1;
        name = "";

        for (int i = 0; i < tokens.length; i++)
        {
            // Empty tokens (repeated spaces) are skipped until the tenth column
            if (position < 10 && tokens[i].length() == 0)
                continue;

            switch(position)
            {
                case 2:
                    size = Long.parseLong(tokens[i]);
                    break;

                case 3:
                    dateText = tokens[i] + " ";
                    break;
                case 4:
                    dateText += tokens[i];
                    break;

                case 5:
                    name = tokens[i];
                    break;

                default:
                    if (position > 5)
                    {
                        // Empty tokens only arrive here from the tenth column on. Each one adds a
                        // single space and the next word adds its own, so a run of spaces late in
                        // a long name is kept. A lone carriage-return token is dropped.
                        if (tokens[i].length() == 0)
                            name += " ";
                        else if (!tokens[i].equals("\r"))
                            name += " " + tokens[i];
                    }
                    break;
            }

            position++;
        }

        // Removes a carriage return from CRLF output when it is stuck to the last word.
        if (name.endsWith("\r"))
            name = name.substring(0, name.length() - 1);

        // Make sure we actually got values for all important fields
        if (name.trim().length() == 0)
        {
            throw new RuntimeException("Invalid name in ls response: " + line);
        }

        if (dateText.length() == 0)
        {
            throw new RuntimeException("Invalid date in ls response: " + line);
        }

        if (size == -1)
        {
            throw new RuntimeException("Invalid size in ls response: " + line);
        }

        // The parsed time is not kept. The call only makes a date text that does not fit the
        // pattern throw ParseException.
        dateFormat.parse(dateText).getTime();
    }
}
