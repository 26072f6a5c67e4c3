/*
 * A dictionary entry with an int id, a name and an info text. The id's upper 16 bits select the
 * dictionary it belongs to, to be matched against the code constants, and equality goes by id
 * before falling back to Entity's equals.
 */
package biz.evtaro.control.storage;

public class DictionaryWord extends Entity {
    
    public final static int DB_DICTIONARY = 1;
    public final static int EVENT_DICTIONARY = 2;
    public final static int SQL_DICTIONARY = 3;
    public final static int ROUTE_DICTIONARY = 5;
    public final static int RESOURCE_DICTIONARY = 11;
    public final static int UNIT_DICTIONARY = 14;
    
    public final static int STATE_DICTIONARY = 500;
    
    public final static int TYPE_DICTIONARY = 100;

    public final static int UTM_DICTIONARY = 101;
    
    public final static int SYSTEM_PROPERTIES_DICTIONARY = 200;   
    public int id;
    public String name;
    public String info;

    final public int getDictionary() {
        // Example: id 0x00020005 gives 2, EVENT_DICTIONARY; the mask removes the sign bits that a
        // negative id spreads in on the shift.
        return ((id >> 16) & 0xFFFF);
    }

    public DictionaryWord(long id) {
        // The long id is narrowed to int, keeping only its low 32 bits, while the default name '#'
        // plus id is built from the full long value.
        this.id = (int) id;
        name = "#" + id;
    }

    public DictionaryWord(long id, String name) {
        this.id = (int) id;
        this.name = name;
    }

    public DictionaryWord() {
    }

    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DictionaryWord && id == ((DictionaryWord) o).id) {
            return true;
        } else {
            return super.equals(o);
        }
    }
}
