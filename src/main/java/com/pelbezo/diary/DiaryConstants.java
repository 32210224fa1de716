package com.pelbezo.diary;

public class DiaryConstants {
    // Folders made under the app's files dir by EntryDatabase.
    public static final String diaryDirName = "diary";
    public static final String entriesDirName = "entries";
    public static final String thumbsDirName = "thumbs";
    public static final String imagesDirName = "images";

    // Mail account name and password that LoginActivity hands to MailSender. The real values are
    // unknown; these are a placeholder account for a local stand-in SMTP server.
    public static final byte[] encodedA = "diary@localhost".getBytes();
    public static final byte[] encodedB = "diary-test-pass".getBytes();
}
