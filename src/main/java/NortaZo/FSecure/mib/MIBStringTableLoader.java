/*
 * Reads a translation table for a MIB from a file and writes its texts into the MIB's nodes:
 * display names, help texts, trap messages and the visible labels of choice values. load() picks
 * the file's encoding, then parses a header whose product must match the MIB's name, then reads
 * one comma-separated entry per line. Parsing is done in full before anything is applied, so a
 * malformed line aborts the whole load. Entries are then applied, and each failure is collected as
 * a StringTableError rather than thrown. Reference entries ("&n") come last and borrow the text of
 * the entry on line n.
 */
package NortaZo.FSecure.mib;

import NortaZo.FSecure.policy.impl.PolicyChoice;
import NortaZo.FSecure.policy.impl.PolicyRestriction;
import NortaZo.FSecure.policy.impl.SnmpVar;
import NortaZo.util.SimpleVector;

import com.fsecure.common.io.ClosingUtils;
import com.fsecure.common.lang.FNumberFormatException;
import com.fsecure.common.lang.IntegerUtils;
import com.fsecure.common.lang.StringUtils;
import com.fsecure.common.util.ResourceUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class can be used to load Language files.
 */
final class MIBStringTableLoader {
    /**
     * Starting number of header words to read; parseHeader raises its local copy for each
     * "language" pair it sees.
     */
    private static final int HEADER_PARAMETERS_COUNT = 1;
    /**
     * Entry type codes read from the third field of a line; applyEntry switches on them, and any
     * other value ends up as a wrongEntryType error.
     */
    private static final int T_PROMPT = 1;
    private static final int T_CHOICE_ITEM = 2;
    private static final int T_HELP = 3;
    private static final int T_MESSAGE = 4;

    private MIB mib;
    /**
     * Shared by the loader methods and by StringTableEntry.takeParameter, which reads the current
     * token straight from it; it is only valid during load().
     */
    private StreamTokenizer tokenizer;
    /**
     * Entries that carry their own visible text, in file order; they are applied before any
     * reference.
     */
    private List<StringTableEntry> entries = new ArrayList<>();
    /**
     * Entries whose visible text is a "&n" reference; they are resolved after all entries have
     * been parsed.
     */
    private List<StringTableEntry> refs = new ArrayList<>();
    /**
     * Maps an entry key (oid, type and value; the version is not part of the key) to a flag array
     * with one slot per MIB version. A slot is 1 where the file has an entry for that key in that
     * version.
     */
    private Map<StringTableEntry,byte[]> versionsMap;
    
    /**
     * Constructor.
     * @param mib MIB to which we will apply the information in the file.
     */
    MIBStringTableLoader(MIB mib) {
        this.mib = mib;
    }

    /**
     * Opens fileName, parses it completely, then applies entries and references to the MIB and
     * adds their failures to badEntries. Parse errors are rethrown as StringTableFormatException
     * together with the tokenizer's line, and in that case nothing is applied. I/O errors
     * propagate. The stream is closed on every path.
     */
    void load(String fileName, List<StringTableError> badEntries) throws IOException, StringTableFormatException {

        BufferedInputStream bis = null;

        try {
            File file = new File(fileName);
            String encoding;
            bis = new BufferedInputStream(new FileInputStream(file), 8192);
            // Marking before the two reads lets reset() rewind, so the byte order mark stays in
            // the stream for the UTF-16 decoder to consume. A file shorter than two bytes reads -1
            // and falls through to UTF-8.
            bis.mark(2);
            
            int byte0 = bis.read();
            int byte1 = bis.read();
            bis.reset();
            
            if ((byte0 == 0xFF) && (byte1 == 0xFE) || (byte0 == 0xFE) && (byte1 == 0xFF)) {
                encoding = "UTF-16";
            } else {
                encoding = "UTF-8";
    
            }
            final Reader reader = new InputStreamReader(bis, encoding);

            tokenizer = new StreamTokenizer(reader);
            // resetSyntax also turns off number parsing, so digits are word characters and
            // "1.3.6.1.4" or "12" come back as single word tokens in sval. The Integer parsing
            // happens later, in takeParameter.
            tokenizer.resetSyntax();
            tokenizer.slashStarComments(false);
            tokenizer.slashSlashComments(false);
            tokenizer.lowerCaseMode(false);
            tokenizer.wordChars('a', 'z');
            tokenizer.wordChars('A', 'Z');
            tokenizer.wordChars(160, 255);
            tokenizer.wordChars('.', '.');
            tokenizer.wordChars('0', '9');
            tokenizer.wordChars('_', '_');
            tokenizer.wordChars('-', '-');
            // Every control character and the space separate tokens. Line ends are treated as
            // whitespace only while eolIsSignificant is false.
            tokenizer.whitespaceChars(0, ' ');
            // ';' starts a comment that runs to the end of the line, and '"' delimits a quoted
            // string, which may hold commas and spaces. Every other character not listed here is
            // returned as a single-character token, for example '&' and '='.
            tokenizer.commentChar(';');
            tokenizer.quoteChar('"');
            tokenizer.ordinaryChar(',');
            tokenizer.ordinaryChar('=');

            // State is reset so that a loader can be reused for a second load; versionsMap is
            // created anew rather than cleared.
            entries.clear();
            refs.clear();
            versionsMap = new HashMap<>(101);

            try {
                // The header may be spread over several lines. After it, line ends mark where
                // entries end.
                tokenizer.eolIsSignificant(false);
                parseHeader();
                tokenizer.eolIsSignificant(true);
                while (tokenizer.ttype != StreamTokenizer.TT_EOF) {
                    parseLine();
                }
            } catch (Exception ex) {
                // replace exception in order to preserve the 
                // translated message. A fault found at a line's end names that line, not the next.
                throw new StringTableFormatException(tokenizer.lineno() - (tokenizer.ttype == StreamTokenizer.TT_EOL ? 1 : 0),
                                                     ex.getMessage(),
                                                     ex,
                                                     ex.getLocalizedMessage());
            }
            // Entries must be applied before references, so that a resolved reference is applied
            // after, and over, the entry it copies.
            applyEntries(entries, badEntries);
            applyReferences(badEntries);
            bis.close();
        } finally {
            ClosingUtils.closeQuietly(bis);
        }
    }

    /**
     * Reads "name = value" pairs. The loop count grows by one per "language" pair, so the header
     * is either "product = X" alone or one or more "language = L" pairs followed by "product = X".
     * For example, "language = en product = P" reads two pairs. Any other word, a missing '=' or a
     * missing value throws IllegalArgumentException with a resource message. The product must
     * equal mib.getName(). The language is returned, but load() does not use it.
     */
    private String parseHeader() throws IOException,
                                        IllegalArgumentException {
        String language = "";
        String product = "";
        int headerParametersCountLocal = HEADER_PARAMETERS_COUNT;

        for (int i = 0; i < headerParametersCountLocal; i++) {
            if (tokenizer.nextToken() != StreamTokenizer.TT_WORD) {
                throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongHeader"));
            }
            if (tokenizer.sval == null || tokenizer.sval.equals("")) {
                throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongHeader"));
            }
            // The key is compared after lowercasing, so "Language" and "LANGUAGE" are also
            // accepted.
            if (StringUtils.toLowerCase(tokenizer.sval).equals("language")) {
                if (tokenizer.nextToken() != '=') {
                    throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongHeader"));
                }
                if (tokenizer.nextToken() != StreamTokenizer.TT_WORD) {
                    throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidLanguage"));
                }
                language = tokenizer.sval;
                headerParametersCountLocal++;
            } else if (StringUtils.toLowerCase(tokenizer.sval).equals("product")) {
                if (tokenizer.nextToken() != '=') {
                    throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongHeader"));
                }
                if (tokenizer.nextToken() != StreamTokenizer.TT_WORD) {
                    throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidProduct"));
                }
                product = tokenizer.sval;
            } else {
                throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongHeader"));
            }
        }
        if (!product.equals(mib.getName())) {
            throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongProduct"));
        }

        return language;
    }

    /**
     * Reads tokens up to the end of the line. Each comma advances the field index, and every other
     * token is handed to the entry as part of the current field, so when a field holds several
     * tokens the last one wins. A line without commas, such as a blank or comment line, is
     * skipped. A line with one to three commas is an incomplete-entry error. A line with four or
     * more commas (five or more fields) is kept, unless its version lies above the MIB's latest
     * version.
     */
    private void parseLine() throws IOException {
        StringTableEntry entry = new StringTableEntry(tokenizer.lineno());
        int parNo = 0;
        while ((tokenizer.nextToken() != StreamTokenizer.TT_EOL) && (tokenizer.ttype != StreamTokenizer.TT_EOF)) {
            if (tokenizer.ttype == ',') {
                parNo++;
            } else {
                entry.takeParameter(parNo);
            }
        }
        // Only commas are counted, so a line holding words but no comma is ignored too.
        if (parNo == 0) {
            return;
        }
        if (parNo < 4) {
            throw new IllegalArgumentException(ResourceUtils.getResourceString("incompleteEntry"));
        } else {
            if (entry.version > mib.getLatestVersion()) {
                return;
            }
            // reference stays -1 unless the visible field was written as "&n", as set up in the
            // StringTableEntry constructor.
            if (entry.reference >= 0) {
                refs.add(entry);
            } else {
                entries.add(entry);
            }
            // Entries that share oid, type and value share one flag array, whatever their version.
            // With latest version index 3 the array has 4 slots.
            byte[] versionsMask = versionsMap.get(entry);
            if (versionsMask == null) {
                versionsMask = new byte[mib.getLatestVersion() + 1];
                versionsMap.put(entry, versionsMask);
            }
            versionsMask[entry.version] = 1;
        }
    }

    /**
     * Applies each entry in order. An entry that fails adds one error and does not stop the rest.
     */
    private void applyEntries(List<StringTableEntry> entries,
                              List<StringTableError> badEntries) {
        for (StringTableEntry entry : entries) {
            final StringTableError error = applyEntry(entry);
            if (error != null) {
                badEntries.add(error);
            }
        }
    }

    /**
     * Applies each reference "&n" with the visible text of the entry on line n. A line that holds
     * no entry is reported as a wrong reference.
     */
    private void applyReferences(List<StringTableError> badEntries) {
        // Only plain entries are indexed, so a reference to a line that itself holds a reference
        // is reported as wrong. Each line yields at most one entry.
        final Map<Integer, StringTableEntry> entriesByLine = new HashMap<>();
        for (StringTableEntry entry : entries) {
            entriesByLine.put(entry.lineNumber, entry);
        }
        final List<StringTableEntry> resolved = new ArrayList<>();
        for (StringTableEntry ref : refs) {
            // references are stored 0-based and line numbers are 1-based
            final StringTableEntry target = entriesByLine.get(ref.reference + 1);
            if (target == null) {
                badEntries.add(new StringTableError(ref.lineNumber,
                                                    ResourceUtils.getDefaultResourceString("wrongReference"),
                                                    ResourceUtils.getResourceString("wrongReference")));
            } else {
                ref.visibleValue = target.visibleValue;
                resolved.add(ref);
            }
        }
        applyEntries(resolved, badEntries);
    }

    /**
     * Applies one entry to its own version and then carries it forward to each later version until
     * reaching a version where the file has its own entry for the same key. For example, with
     * latest index 3, an entry given as version 2 (index 1) and a matching entry given as version
     * 4 (index 3), the first applies to indexes 1 and 2 and the loop stops at 3. Returns the first
     * error, or null.
     */
    private StringTableError applyEntry(StringTableEntry entry) {
        MIBNode node = null;
        byte[] versionsMask = versionsMap.get(entry);
        for (int version = entry.version;
                version <= mib.getLatestVersion() &&
                (version == entry.version ||
                 versionsMask[version] == 0);
                version++) {
            // Oids under the enterprises prefix are looked up per version. Any other oid is read
            // as a trap number and looked up in the latest version on every pass.
            if (entry.oid.startsWith(MIBNode.ENTERPRISES_OID)) {
                node = mib.getNode(entry.oid, version);
            } else {
                try {
                    node = mib.getTrap(IntegerUtils.parseInt(entry.oid), mib.getLatestVersion());
                } catch (FNumberFormatException ex) {
                    // pass
                }
            }
            // A missing node is an error only for the entry's own version; in later versions the
            // node may simply not exist, so those versions are skipped.
            if (node == null) {
                if (version == entry.version) {
                    return new StringTableError(entry.lineNumber,
                                                ResourceUtils.getDefaultResourceString("cannotFindMIBNode"),
                                                ResourceUtils.getResourceString("cannotFindMIBNode"));
                 }
                 continue;
            }

            switch (entry.entryType) {
            case T_PROMPT:
                node.setLocalizedName(entry.visibleValue);
                break;
            case T_CHOICE_ITEM:
                // Choice labels need a leaf with a choice restriction. The restriction is rebuilt
                // rather than edited: a new array is filled with the old choices, except that the
                // choice whose value equals the entry's value is replaced by a var carrying the
                // new visible text.
                if (!(node instanceof MIBLeaf)) {
                    return new StringTableError(entry.lineNumber,
                            ResourceUtils.getDefaultResourceString("incompatibleMIBNodeMustbeLeaf"),
                            ResourceUtils.getResourceString("incompatibleMIBNodeMustbeLeaf"));
                }
                MIBLeaf leaf = (MIBLeaf) node;
                PolicyRestriction pr = leaf.getRestriction();
                if (!(pr instanceof PolicyChoice)) {
                    return new StringTableError(entry.lineNumber,
                                               ResourceUtils.getDefaultResourceString("incompatibleRestrictionsMustbeChoices"),
                                               ResourceUtils.getResourceString(
                                                              "incompatibleRestrictionsMustbeChoices"));
                 }
                 int choiceCount = ((PolicyChoice) pr).size();
                 SnmpVar[] newChoices = new SnmpVar[choiceCount];
                 SnmpVar replacedChoiceItem = null;

                 for (int i = choiceCount; --i >= 0; ) {

                    SnmpVar choiceItem = ((PolicyChoice) pr).choiceAt(i);
                    //we know here that localized name in addition to value
                    if (choiceItem != null &&
                        choiceItem.getValue() != null &&
                        choiceItem.getValue().equals(entry.value)) {

                        newChoices[i] = replacedChoiceItem = SnmpVar.createSnmpVar(leaf,
                                                              entry.value, null, entry.visibleValue);
                    } else {
                        newChoices[i] = choiceItem;
                    }
                }
                // The default value keeps its value and visible text, but is recreated so that it
                // carries the rebuilt choice list with the old restriction's final flag.
                SnmpVar newDefVal = SnmpVar.createSnmpVar(leaf,
                                                          leaf.getDefVal().getValue(),
                                                          new PolicyChoice(newChoices, pr.isFinal()),
                                                          leaf.getDefVal().getVisibleValue());

                leaf.setDefVal(newDefVal);

                // In a table column, the stored default cells hold their own copies of the
                // choices, so they are rebuilt only when a choice was actually matched.
                if (node.getParent() instanceof MIBTableEntry &&
                    replacedChoiceItem != null) {

                    final StringTableError error = applyChoicesToTableDefaultColumn(
                                                                       entry,
                                                                       leaf);

                    if (error != null) {
                        return error;
                    }
                }
                break;
            case T_HELP:
                node.setHelpText(entry.visibleValue);
                break;
            case T_MESSAGE:
                if (!(node instanceof MIBTrap)) {
                    return new StringTableError(entry.lineNumber,
                            ResourceUtils.getDefaultResourceString("incompatibleMIBNodeMustbeTrap"),
                            ResourceUtils
                            .getResourceString(
                                    "incompatibleMIBNodeMustbeTrap"));
                }
                ((MIBTrap) node).setMessage(entry.visibleValue);
                break;
            // Type 0 passes the range check in takeParameter but has no case here, so it is
            // reported at this point.
            default:
                return new StringTableError(entry.lineNumber,
                                           ResourceUtils.getDefaultResourceString("wrongEntryType"),
                                           ResourceUtils.getResourceString("wrongEntryType"));
            }
        }

        return null;
    }

    /**
     * Rebuilds every stored default cell of a table column. Each cell gets the column's choice
     * list with the matched choice relabelled. A cell whose value equals the entry's value also
     * takes the new visible text, while other cells keep their own. A cell without a choice
     * restriction falls back to the column's restriction. If neither is a choice, an error is
     * returned; cells after it in the backward loop are then left unchanged. Each cell is replaced
     * in place in defColumn.
     */
    private StringTableError applyChoicesToTableDefaultColumn(
                                   StringTableEntry entry,
                                   MIBLeaf columnLeaf) {

        final SimpleVector<SnmpVar> columnValues = columnLeaf.defColumn;

        for (int i = columnValues.size(); --i >= 0; ) {
            SnmpVar oldCellValue = columnValues.get(i);
            PolicyRestriction oldPolicyRestriction =
                              oldCellValue.getPolicyRestriction();

            if (!(oldPolicyRestriction instanceof PolicyChoice)) {
                oldPolicyRestriction = columnLeaf.getRestriction();
            }

            if (!(oldPolicyRestriction instanceof PolicyChoice)) {
               return new StringTableError(entry.lineNumber,
                                           ResourceUtils.getDefaultResourceString("incompatibleRestrictionsMustbeChoices"),
                                           ResourceUtils.getResourceString(
                                                              "incompatibleRestrictionsMustbeChoices"));
            }
            final PolicyChoice oldPolicyChoice = (PolicyChoice) oldPolicyRestriction;
            final int cellChoicesCount = oldPolicyChoice.size();
            SnmpVar[] newChoices = new SnmpVar[cellChoicesCount];
            for (int j = cellChoicesCount; --j >= 0; ) {
                SnmpVar oldChoice = oldPolicyChoice.choiceAt(j);
                if (oldChoice != null &&
                    oldChoice.getValue() != null &&
                    oldChoice.getValue().equals(entry.value)) {
                    newChoices[j] = SnmpVar.createSnmpVar(columnLeaf,
                                                          entry.value,
                                                          null,
                                                          entry.visibleValue);
                } else {
                    newChoices[j] = oldChoice;
                }
            }
            final PolicyChoice newPolicyChoice = new PolicyChoice(newChoices,
                                                                 oldPolicyChoice.isFinal());
            SnmpVar newCellValue;

            final String oldCellValueStr = oldCellValue.getValue();

            if (oldCellValueStr != null && oldCellValueStr.equals(entry.value)) {
                newCellValue = SnmpVar.createSnmpVar(columnLeaf,
                                                        oldCellValueStr,
                                                        newPolicyChoice,
                                                        entry.visibleValue);
            } else {
                newCellValue = SnmpVar.createSnmpVar(columnLeaf,
                                                        oldCellValueStr,
                                                        newPolicyChoice,
                                                        oldCellValue.getVisibleValue());
            }

            columnValues.set(i, newCellValue);
        }
        return null;
    }

    /**
     * One parsed line. Its fields are in file order: version, oid, type, value, visible text. It
     * is an inner class so that takeParameter can read the loader's tokenizer. Equality and
     * hashing use only oid, type and value, which lets versionsMap group the versions of one item.
     */
    final class StringTableEntry {
        /**
         * Zero-based: file version 1 is stored as 0, which matches the index of the version flag
         * array.
         */
        int version;
        /**
         * The tokenizer's line number when parseLine began; applyReferences looks entries up by
         * it.
         */
        int lineNumber;
        int reference;
        int entryType;
        //XXX: Merge oid and value fields to one string
        String oid; //format 1.3.6.1.4.x.y.z
        String value;
        String visibleValue;

        static final int P_VERSION = 0;
        static final int P_OID = 1;
        static final int P_TYPE = 2;
        static final int P_VALUE = 3;
        static final int P_VISIBLE_VALUE = 4;

        /*
        References are given 1-based in the file and stored 0-based, so -1 means no reference.
         */
        StringTableEntry(int lineNumber) {
            reference = -1;
            this.lineNumber = lineNumber;
        }

        /**
         * Stores the current token as field parNo. In the visible-text field, '&' reads the next
         * token as a 1-based line number, so "&12" stores 11. Otherwise words and quoted strings
         * give their text, and any other token gives its single character. Numeric fields that
         * cannot be parsed, a version below 1 and a type outside 0 to 4 throw
         * IllegalArgumentException, which load() turns into a format error. Fields past the fifth
         * are ignored.
         */
        void takeParameter(int parNo) throws IOException {
            if ((parNo == P_VISIBLE_VALUE) &&
                (tokenizer.ttype == '&')) {
                try {
                    tokenizer.nextToken();
                    this.reference = IntegerUtils.parseInt(tokenizer.sval) - 1;
                } catch (FNumberFormatException ex) {
                    throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongReference"), ex);
                }
            } else {
                final String paramText;
                if (tokenizer.ttype == StreamTokenizer.TT_WORD ||
                    tokenizer.ttype == '"') {
                    paramText = tokenizer.sval;
                } else {
                    paramText = new String(new char[] {(char) tokenizer.ttype});
                }

                int number;
                switch (parNo) {
                    case P_VERSION:
                        try {
                            number = IntegerUtils.parseInt(paramText);
                        } catch (FNumberFormatException ex) {
                            throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongVersionNumber"),
                                                               ex);
                        }
                        if (number < 1) {
                            throw new IllegalArgumentException(ResourceUtils.getResourceString("invalidVersionNumber"));
                        }
                        // Versions below 1 have already been rejected, so the stored value is
                        // never negative.
                        this.version = number - 1;
                        break;
                    case P_OID:
                        this.oid = paramText;
                        break;
                    case P_TYPE:
                        try {
                            number = IntegerUtils.parseInt(paramText);
                        } catch (FNumberFormatException ex) {
                            throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongVersionNumber"),
                                                               ex);
                        }
                        if (number < 0 || number > T_MESSAGE) {
                            throw new IllegalArgumentException(ResourceUtils.getResourceString("wrongVersionNumber"));
                        }
                        this.entryType = number;
                        break;
                    case P_VALUE:
                        this.value = paramText;
                        break;
                    case P_VISIBLE_VALUE:
                        this.visibleValue = paramText;
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * A missing value is treated as an empty string for key comparison, so an entry with no
         * value field matches only another entry with no value or an empty one.
         */
        private String getNonNullValue() {
            return (this.value == null) ? "" : this.value;
        }

        @Override
        public int hashCode() {
            return oid.trim().hashCode() ^
                   entryType ^
                   getNonNullValue().hashCode();
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof StringTableEntry)) {
                return false;
            }
            StringTableEntry compareTo = (StringTableEntry) object;
            return compareTo.oid.equals(oid) &&
                   compareTo.entryType == entryType &&
                   compareTo.getNonNullValue().equals(getNonNullValue());
        }
    }
}
