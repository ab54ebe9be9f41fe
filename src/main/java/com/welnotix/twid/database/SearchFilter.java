/*
 * Parses a comma-separated filter such as "S_CN=host1, I_O=Lab" into public fields: subject and
 * issuer name terms, their summed lengths, and at most one client label and one serial number. The
 * constructor does all the work. Callers must check valid, because some malformed inputs set it
 * false instead of throwing.
 */
package com.welnotix.twid.database;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class SearchFilter {

  /**
   * A comma preceded by a backslash is not a separator, so escaped commas stay inside a value. The
   * backslash itself is kept in the stored value.
   */
  private static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\s*(?<!\\\\),\\s*");
  private static final Pattern ASSIGN_PATTERN = Pattern.compile("\\s*(?<!\\\\)=\\s*");

  public String filterText;
  public Set<String> subjectTerms;
  public Set<String> issuerTerms;
  public int subjectLength;
  public int issuerLength;
  public boolean valid;

  public String serialNumber;
  public String clientLabel;

  public SearchFilter(String filterText) throws ParseException {
    this.filterText = filterText;
    subjectTerms = new HashSet<>();
    issuerTerms = new HashSet<>();
    subjectLength = 0;
    issuerLength = 0;
    valid = true;

    String filterTextTrimmed = filterText.trim();
    // Only a filter whose trimmed text starts with S_ or I_ is accepted. Anything else, including
    // an empty string, throws at offset 0.
    if (!filterTextTrimmed.startsWith("S_") && !filterTextTrimmed.startsWith("I_")) {
      throw new ParseException("invalid filter", 0);
    }

    for (String eachTerm : SEPARATOR_PATTERN.split(filterTextTrimmed)) {
      // The limit of 2 splits only at the first unescaped '=', so a value may contain further '='
      // signs. A term with no '=' is skipped, and an unrecognised key falls through the switch and
      // is ignored.
      String[] splitted = ASSIGN_PATTERN.split(eachTerm, 2);
      if (splitted.length < 2) {
        continue;
      }
      String normalized;
      switch (splitted[0]) {
        case "S_CN":
        case "S_C":
        case "S_O":
        case "S_OU":
          // The two-character prefix is stripped, so "S_CN = host1" is stored as "CN=host1" and
          // adds 8 to subjectLength.
          subjectTerms.add(normalized = splitted[0].substring(2) + "=" + splitted[1]);
          subjectLength += normalized.length();
          break;
        case "I_OU":
        case "I_O":
        case "I_C":
        case "I_CN":
          issuerTerms.add(normalized = splitted[0].substring(2) + "=" + splitted[1]);
          issuerLength += normalized.length();
          break;
        case "S_CL":
          // A repeated S_CL or S_SN marks the filter invalid and returns at once, so later terms
          // are never read.
          if (clientLabel == null) {
            clientLabel = splitted[1];
          } else {
            valid = false;
            return;
          }
          break;
        case "S_SN":
          if (serialNumber == null) {
            serialNumber = splitted[1];
          } else {
            valid = false;
            return;
          }
          break;
      }
    }

    // A filter whose terms were all skipped or unknown, such as "S_XX=1", raises no error but is
    // marked invalid.
    if (subjectTerms.size() == 0 && issuerTerms.size() == 0 && serialNumber == null
        && clientLabel == null) {
      valid = false;
      return;
    }

    // add room for one separator between each pair of terms
    subjectLength += Math.max(0, subjectTerms.size() - 1);
    // With issuer terms "CN=a" and "O=b", issuerLength becomes 4 + 3 + 1 = 8, the length of
    // "CN=a,O=b".
    issuerLength += Math.max(0, issuerTerms.size() - 1);
  }

}
