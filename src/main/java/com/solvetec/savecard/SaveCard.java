/*
 * Keeps the local ActiveAndroid tables of own cards and contacts in line with arrays passed in,
 * and ties each saved card or contact to the owner ID from SessionObjectSaver.getClientId(). For
 * own cards, saveMy(array) reads the stored IDs and deletes rows the array no longer names. It
 * then inserts new cards and replaces those whose last-modified string differs, each through
 * saveMy(single). The save methods tag addresses and fields with the parent card ID, copy each
 * field value into the property named by its type code, and save the card last. Contact variants
 * also join phones and emails with "|", and the parse methods do the same mapping without saving.
 */
package com.solvetec.savecard;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.Addresses;
import com.solvetec.models.Card;
import com.solvetec.models.FieldContact;
import com.solvetec.models.FieldMyContact;
import com.solvetec.models.GetMyCard;
import com.solvetec.models.GetMyContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Class SaveCard - methods for saving cards in database
 * <p>
 * Package - com.solvetec.savecard
 */
public class SaveCard {

    /**
     * contactIdDbFullIDs - get all non-empty ContactID's from Local DB
     * @return - all ID's as List
     */
    public static List<String> contactIdDbFullIDs() {
        List<String> cardId = new ArrayList<>();
        // Only GetMyContact rows whose OwnerID equals the client ID are read. An empty table gives
        // an empty list, because execute returns a list of the matching rows.
        List<GetMyContact> dbCards = new Select().from(GetMyContact.class).where("OwnerID=?", SessionObjectSaver.getClientId()).execute();
        for(GetMyContact card : dbCards){
            String idFor = card.getID();
            // Unlike contactIdDb, null and empty IDs are dropped. Rows with IDs "7", null and ""
            // give ["7"], in query order.
            if (idFor != null && !idFor.equals("")){
                cardId.add(card.getID());
            }
        }
        return cardId;
    }

    /**
     * contactIdDb - get all ContactID's from Local DB
     * @return - all ID's as List
     */
    public static List<String> contactIdDb() {
        List<String> cardId = new ArrayList<>();
        // This is the same owner-scoped query as contactIdDbFullIDs, but every ID is kept, null or
        // empty included. The list length therefore equals the number of this owner's contact
        // rows.
        List<GetMyContact> dbCards = new Select().from(GetMyContact.class).where("OwnerID=?", SessionObjectSaver.getClientId()).execute();
        for(GetMyContact card : dbCards){
            cardId.add(card.getID());
        }
        return cardId;
    }

    /**
     * mytIdDb - get all MyCardID's from Local DB
     * @return - all ID's as List
     */
    public static List<String> mytIdDb() {
        List<String> cardId = new ArrayList<>();
        // saveMy uses this owner-scoped list in two ways: to find stale card rows before saving,
        // and, through a fresh call for each card, to test whether a card is already stored.
        List<GetMyCard> dbCards = new Select().from(GetMyCard.class).where("OwnerID=?", SessionObjectSaver.getClientId()).execute();
        for(GetMyCard card : dbCards){
            cardId.add(card.getID());
        }
        return cardId;
    }

    /**
     * newID - get all ContactID's from Array
     * @param cardArr - Array of Cards
     * @return - all ID's as List
     */
    public static List<String> newID(GetMyContact[] cardArr) {
        List<String> cardId = new ArrayList<>();
        // IDs come back in array order. getID is called on each element, so every element must be
        // non-null.
        for(GetMyContact card : cardArr){
            cardId.add(card.getID());
        }
        return cardId;
    }

    /**
     * newID - get all MyCardID's from MyCard Array
     * @param cardArr - Array of Cards
     * @return - all ID's as List
     */
    public static List<String> newID(GetMyCard[] cardArr) {
        List<String> cardId = new ArrayList<>();
        // This overload gives saveMy the set of card IDs the incoming array still holds. As in the
        // other overload, each element must be non-null because getID is called on it.
        for(GetMyCard card : cardArr){
            cardId.add(card.getID());
        }
        return cardId;
    }

    /**
     * deleteDiff - compares arreyList (contactId and new catListId) and delete missing Cards
     * @param contactIdDb arraylist from DB (contactId)
     * @param newId arraylist of news (catListId)
     */
    public static void deleteDiff(List<String> contactIdDb, List<String> newId) {
        // removeAll changes the caller's list in place, so afterwards contactIdDb holds only the
        // stale IDs. Example: DB [A, B, C] and new [B, C, D] leave [A], so only A is deleted and D
        // is left for a later save. Every copy of a matching ID is removed, so duplicates of a
        // kept ID never reach the delete loop.
        contactIdDb.removeAll(newId);
        for(String id : contactIdDb){
            // Each delete is filtered by both CardID and OwnerID, so a stale ID removes only this
            // owner's rows. One statement runs per stale ID, and an empty difference runs none.
            new Delete().from(GetMyContact.class).where("CardID = ? and OwnerID=?", id, SessionObjectSaver.getClientId()).execute();
        }
    }

    /**
     * deleteDiffMyCard - compares arreyList (MyCard and new catListId) and delete missing Cards
     * @param contactIdDb arraylist from DB (myId)
     * @param newId arraylist of news (catListId)
     */
    public static void deleteDiffMyCard(List<String> contactIdDb, List<String> newId) {
        // This is the same set difference as deleteDiff, run against GetMyCard. After the call the
        // passed list holds only the deleted IDs, so it no longer lists the stored cards.
        contactIdDb.removeAll(newId);
        for(String id : contactIdDb){
            // One delete runs per stale ID, scoped to this CardID and the client's OwnerID, so
            // other owners' cards with the same ID stay.
            new Delete().from(GetMyCard.class).where("CardID = ? And OwnerID = ?", id, SessionObjectSaver.getClientId()).execute();
        }
    }

    /**
     * saveMy - saves MyCards in Local DB,
     * and checks are all cards updated
     * @param catListArr -  List of Cards
     */
    public static void saveMy(GetMyCard[] catListArr) {
        // The order matters: stale local cards are removed first, so the loop below only deals
        // with IDs the new array still names.
        List<String> dbID = mytIdDb();
        List<String> newID = newID(catListArr);

        // dbID is cut down to the stale IDs by this call. That is why the loop checks presence
        // with a fresh mytIdDb() instead of reusing dbID.
        deleteDiffMyCard(dbID, newID);

        for(GetMyCard card : catListArr) {
            if (card != null){
                String myID = card.getID();
                // This reads the stored row for this card and owner, or null when there is none.
                // It is used only in the else branch below, where the ID is known to be stored.
                GetMyCard cardIDb = new Select()
                        .from(GetMyCard.class)
                        .where("CardID = ? and OwnerID=?", myID, SessionObjectSaver.getClientId())
                        .executeSingle();
                // mytIdDb() is queried again for every card, so a card saved earlier in this loop
                // counts as stored. If the array names the same ID twice, the second copy goes to
                // the last-modified comparison instead of a fresh insert.
                if (!(mytIdDb().contains(myID))){
                    saveMy(card);
                }else {
                    // An update is detected only by string inequality of the two last-modified
                    // values, so the incoming value must be non-null. "a" vs "b" deletes and
                    // re-saves the card, "a" vs "a" writes nothing, and a null stored value counts
                    // as changed.
                    String lastModified = card.getLastModified();
                    String lastModifiedDb = cardIDb.getLastModified();
                    if (!(lastModified.equals(lastModifiedDb))){
                        // The old row is deleted before saveMy writes the new one, so the owner
                        // keeps a single GetMyCard row for this CardID.
                        new Delete().from(GetMyCard.class).where("CardID = ? and OwnerID=?", card.getID(), SessionObjectSaver.getClientId()).execute();
                        saveMy(card);
                    }
                }
            }
        }
    }

    /**
     * saveMy - saves one GetMyCard
     * @param myCard -  GetMyCard to save
     */
    public static void saveMy(GetMyCard myCard) {
        // The QR code link is set from the card link, so both hold the same string in the saved
        // row.
        myCard.setQrCodeLink(myCard.getCardLink());
        String img = myCard.getLargeImageUrl();
        myCard.setLargeImageUrl(img);
        List<FieldMyContact> fields = myCard.getFields();
        List<Addresses> addresses = myCard.getAddresses();
        // Addresses and fields are saved before the card itself, each tagged with the card's ID as
        // parent ID. getAddresses and getFields must return lists, since both are iterated.
        for (Addresses address : addresses) {
            address.setParentId(myCard.getID());
            address.save();
        }
        for (FieldMyContact field : fields) {
            field.setParentId(myCard.getID());
            field.save();
            String value;
            //  0 - notSet, 1 - label, 2 - name, 3 - surname, 4 - mobilePhone, 5 - phone, 6 - email,
            // 7 - Web, 8 - Skype, 9 - Fax, 10 - Twitter, 11 - company, 12 - companyAdress,
            // 13 - title, 14 - position, 15 - facebook, 16 - adress 17 - other 18 - Linkedin,
            // 19 - GooglePlus, 20 - VK, 21 - Draugiem
            if (field != null) {
                // Each field's value is copied into the card property chosen by its type code, and
                // when two fields share a type the later one wins. Example: fields (4, "111") then
                // (4, "222") leave mobile phone "222". A code outside 0 to 21 matches no case and
                // stays only in the field list.
                value = field.getValue();
                switch (field.getType()) {
                    case 0:
                        myCard.setNoSet(value);
                        break;
                    case 1:
                        myCard.setLabel(value);
                        break;
                    case 2:
                        myCard.setName(value);
                        break;
                    case 3:
                        myCard.setSurname(value);
                        break;
                    case 4:
                        myCard.setMobilePhone(value);
                        break;
                    case 5:
                        myCard.setPhone(value);
                        break;
                    case 6:
                        myCard.setEmail(value);
                        break;
                    case 7:
                        myCard.setWeb(value);
                        break;
                    case 8:
                        myCard.setSkype(value);
                        break;
                    case 9:
                        myCard.setFax(value);
                        break;
                    case 10:
                        myCard.setTwitter(value);
                        break;
                    case 11:
                        myCard.setCompany(value);
                        break;
                    case 12:
                        myCard.setCompanyAdress(value);
                        break;
                    case 13:
                        myCard.setTitle(value);
                        break;
                    case 14:
                        myCard.setPosition(value);
                        break;
                    case 15:
                        myCard.setFacebook(value);
                        break;
                    case 16:
                        myCard.setAddress(value);
                        break;
                    case 17:
                        myCard.setOther(value);
                        break;
                    case 18:
                        myCard.setLinkedin(value);
                        break;
                    case 19:
                        myCard.setGoogle(value);
                        break;
                    case 20:
                        myCard.setVkontakte(value);
                        break;
                    case 21:
                        myCard.setDraugiem(value);
                        break;
                }
            }
        }
        // The same lists are set back on the card. The owner ID is set just before save, so the
        // stored row belongs to the client ID from SessionObjectSaver.
        myCard.setFields(fields);
        myCard.setAddresses(addresses);
        myCard.setOwnerID(SessionObjectSaver.getClientId());
        // save writes this GetMyCard row last, after all its addresses and fields have been
        // stored.
        myCard.save();

    }

    /**
     * saveContactFromAllByID - saves the contact with the given ID from the list in Local DB
     * @param catListArr -  List of Cards
     * @param id - ID of the contact to save
     */
    public static void saveContactFromAllByID(GetMyContact[] catListArr, String id)   {
        // A null array saves nothing. Otherwise the array is scanned from start to end, and every
        // element whose ID equals id is saved, so duplicate matches are each written.
        if (catListArr != null) {
            for (GetMyContact card : catListArr) {
                // Each element and its ID must be non-null, because getID().equals is called on
                // them. A null id simply matches nothing, since equals(null) is false.
                if (card.getID().equals(id)) {
                    Card cardTo = card.getCard();

                    // These start empty and collect, in field order, every phone value and every
                    // email value of the card, joined by "|".
                    String allEmails = "";
                    String allPhones = "";
                    List<Addresses> addresses = new ArrayList<>();

                    // A contact without a Card is not saved: every list of contacts shows its Card.
                    if (cardTo != null){

                        // As in saveMy, the QR code link is set to the card link before the Card
                        // is saved.
                        String qrCodeLink = cardTo.getCardLink();
                        cardTo.setQrCodeLink(qrCodeLink);

                        String img = cardTo.getLargeImageUrl();

                        cardTo.setLargeImageUrl(img);
                        // addresses is replaced by the Card's own list. Each address is saved with
                        // the Card's ID as parent before the Card row is written.
                        addresses = cardTo.getAddresses();
                        for (Addresses address : addresses) {
                            address.setParentId(cardTo.getID());
                            address.save();
                        }
                        List<FieldContact> fields = cardTo.getFields();
                        for (FieldContact field : fields) {
                            field.setParentId(cardTo.getID());
                            field.save();
                            String value;
                            //  0 - notSet, 1 - label, 2 - name, 3 - surname, 4 - mobilePhone, 5 - phone, 6 - email,
                            // 7 - Web, 8 - Skype, 9 - Fax, 10 - Twitter, 11 - company, 12 - companyAdress,
                            // 13 - title, 14 - position, 15 - facebook, 16 - adress 17 - other 18 - Linkedin,
                            // 19 - GooglePlus, 20 - VK, 21 - Draugiem
                            if (field != null) {
                                value = field.getValue();
                                // Mobile (4) and phone (5) values share one accumulator and emails
                                // (6) use another, while each single-value property still keeps
                                // the last value of its type. Example: (4,"111"), (5,"222"),
                                // (6,"a@x"), (6,"b@x") give allPhones "111|222", allEmails
                                // "a@x|b@x", mobile "111", phone "222" and email "b@x".
                                switch (field.getType()) {
                                    case 0:
                                        cardTo.setNoSet(value);
                                        break;
                                    case 1:
                                        cardTo.setLabel(value);
                                        break;
                                    case 2:
                                        cardTo.setName(value);
                                        break;
                                    case 3:
                                        cardTo.setSurname(value);
                                        break;
                                    case 4:
                                        // The first value goes in without a separator, so the
                                        // joined string never starts with "|". If that first value
                                        // is itself empty, allPhones stays empty and the next
                                        // value also goes in without a separator.
                                        if (!allPhones.equals("")){
                                            allPhones += "|" + value;
                                        }else {
                                            allPhones = value;
                                        }
                                        cardTo.setMobilePhone(value);
                                        break;
                                    case 5:
                                        if (!allPhones.equals("")){
                                            allPhones += "|" + value;
                                        }else {
                                            allPhones = value;
                                        }
                                        cardTo.setPhone(value);
                                        break;
                                    case 6:
                                        // Emails follow the same joining rule as phones. Two email
                                        // fields "a@x" and "b@x" give "a@x|b@x".
                                        if (!allEmails.equals("")){
                                            allEmails += "|" + value;
                                        }else {
                                            allEmails = value;
                                        }
                                        cardTo.setEmail(value);
                                        break;
                                    case 7:
                                        cardTo.setWeb(value);
                                        break;
                                    case 8:
                                        cardTo.setSkype(value);
                                        break;
                                    case 9:
                                        cardTo.setFax(value);
                                        break;
                                    case 10:
                                        cardTo.setTwitter(value);
                                        break;
                                    case 11:
                                        cardTo.setCompany(value);
                                        break;
                                    case 12:
                                        cardTo.setCompanyAdress(value);
                                        break;
                                    case 13:
                                        cardTo.setTitle(value);
                                        break;
                                    case 14:
                                        cardTo.setPosition(value);
                                        break;
                                    case 15:
                                        cardTo.setFacebook(value);
                                        break;
                                    case 16:
                                        cardTo.setAddress(value);
                                        break;
                                    case 17:
                                        cardTo.setOther(value);
                                        break;
                                    case 18:
                                        cardTo.setLinkedin(value);
                                        break;
                                    case 19:
                                        cardTo.setGoogle(value);
                                        break;
                                    case 20:
                                        cardTo.setVkontakte(value);
                                        break;
                                    case 21:
                                        cardTo.setDraugiem(value);
                                        break;
                                }
                            }
                            cardTo.setFields(fields);
                        }
                        // The joined lists are set after the loop, so they cover all fields. A
                        // card with no phone or email fields stores empty strings, not null.
                        cardTo.setAllPhones(allPhones);
                        cardTo.setAllEmails(allEmails);
                        cardTo.setAddresses(addresses);

                        // The Card row is saved before it is attached to the contact. The contact
                        // then gets the client ID as OwnerID and is saved, so the Card already has
                        // its row when the contact is written.
                        cardTo.save();
                        card.setCard(cardTo);

                        card.setOwnerID(SessionObjectSaver.getClientId());
                        card.save();
                    }

                }
            }
        }
    }

    /**
     * saveContactToDB - saves Contact Object in DB
     * @param card - GetMyContact Object to save
     */
    public static void saveContactToDB(GetMyContact card) {
        // This is the same save path as saveContactFromAllByID, for one contact with no ID lookup.
        // card must be non-null, and a contact without a Card leaves the database unchanged.
        String allEmails = "";
        String allPhones = "";
        Card cardTo = card.getCard();
        List<Addresses> addresses =  new ArrayList<>();
        // A contact without a Card is not saved: every list of contacts shows its Card.
        if (cardTo != null) {
            // getFields must return a list because it is iterated. Each field is saved with the
            // Card's ID as parent before its value is copied into the Card.
            List<FieldContact> fields = cardTo.getFields();
            String qrCodeLink = cardTo.getCardLink();
            cardTo.setQrCodeLink(qrCodeLink);

            String img = cardTo.getLargeImageUrl();

            addresses = cardTo.getAddresses();
            for (Addresses address : addresses) {
                address.setParentId(cardTo.getID());
                address.save();
            }
            cardTo.setLargeImageUrl(img);
            for (FieldContact field : fields) {
                field.setParentId(cardTo.getID());
                field.save();
                String value;
                // 0 - notSet, 1 - label, 2 - name, 3 - surname, 4 - mobilePhone, 5 - phone, 6 - email,
                // 7 - Web, 8 - Skype, 9 - Fax, 10 - Twitter, 11 - company, 12 - companyAdress,
                // 13 - title, 14 - position, 15 - facebook, 16 - adress 17 - other 18 - Linkedin,
                // 19 - GooglePlus, 20 - VK, 21 - Draugiem
                if (field != null){
                    value = field.getValue();
                    // The type-code mapping and "|" joining match saveContactFromAllByID: phones
                    // and emails accumulate, and other types keep the last value seen.
                    switch (field.getType()){
                        case 0:
                            cardTo.setNoSet(value);
                            break;
                        case 1:
                            cardTo.setLabel(value);
                            break;
                        case 2:
                            cardTo.setName(value);
                            break;
                        case 3:
                            cardTo.setSurname(value);
                            break;
                        case 4:
                            if (!allPhones.equals("")){
                                allPhones += "|" + value;
                            }else {
                                allPhones = value;
                            }
                            cardTo.setMobilePhone(value);
                            break;
                        case 5:
                            if (!allPhones.equals("")){
                                allPhones += "|" + value;
                            }else {
                                allPhones = value;
                            }
                            cardTo.setPhone(value);
                            break;
                        case 6:
                            if (!allEmails.equals("")){
                                allEmails += "|" + value;
                            }else {
                                allEmails = value;
                            }
                            cardTo.setEmail(value);
                            break;
                        case 7:
                            cardTo.setWeb(value);
                            break;
                        case 8:
                            cardTo.setSkype(value);
                            break;
                        case 9:
                            cardTo.setFax(value);
                            break;
                        case 10:
                            cardTo.setTwitter(value);
                            break;
                        case 11:
                            cardTo.setCompany(value);
                            break;
                        case 12:
                            cardTo.setCompanyAdress(value);
                            break;
                        case 13:
                            cardTo.setTitle(value);
                            break;
                        case 14:
                            cardTo.setPosition(value);
                            break;
                        case 15:
                            cardTo.setFacebook(value);
                            break;
                        case 16:
                            cardTo.setAddress(value);
                            break;
                        case 17:
                            cardTo.setOther(value);
                            break;
                        case 18:
                            cardTo.setLinkedin(value);
                            break;
                        case 19:
                            cardTo.setGoogle(value);
                            break;
                        case 20:
                            cardTo.setVkontakte(value);
                            break;
                        case 21:
                            cardTo.setDraugiem(value);
                            break;
                    }
                }
            }
            // Here setFields runs once, after the loop. The Card is saved first, then attached to
            // the contact, which gets the client ID as OwnerID and is saved.
            cardTo.setAllPhones(allPhones);
            cardTo.setAllEmails(allEmails);
            cardTo.setFields(fields);
            cardTo.setAddresses(addresses);
            cardTo.save();
            card.setCard(cardTo);
            card.setOwnerID(SessionObjectSaver.getClientId());
            card.save();
        }

    }

    /**
     * parseFieldsToValue - parse fields to Card objects
     * @param catListArr catListArr -  List of Cards
     * @return - parsed List
     */
    public static List<GetMyCard> parseFieldsToValue(GetMyCard[] catListArr) {
        // This builds the same in-memory view as saveMy(GetMyCard) without writing to the
        // database. Parent IDs and typed properties are set, but nothing is saved and no owner ID
        // is assigned.
        List<GetMyCard> parsedClientList = new ArrayList<>();
        for (GetMyCard myCard : catListArr) {
            // A null entry skips the parsing but is still added below. The returned list therefore
            // has the same length and order as the array, nulls included.
            if (myCard != null) {
                List<FieldMyContact> fields = myCard.getFields();
                List<Addresses> addresses = myCard.getAddresses();
                for (Addresses address : addresses) {
                    address.setParentId(myCard.getID());
                }
                for (FieldMyContact field : fields) {
                    field.setParentId(myCard.getID());
                    String value;
                    //  0 - notSet, 1 - label, 2 - name, 3 - surname, 4 - mobilePhone, 5 - phone, 6 - email,
                    // 7 - Web, 8 - Skype, 9 - Fax, 10 - Twitter, 11 - company, 12 - companyAdress,
                    // 13 - title, 14 - position, 15 - facebook, 16 - adress 17 - other 18 - Linkedin,
                    // 19 - GooglePlus, 20 - VK, 21 - Draugiem
                    if (field != null) {
                        value = field.getValue();
                        // Type codes map to the same properties as in saveMy. GetMyCard gets no
                        // joined phone or email lists, so a repeated type keeps only its last
                        // value.
                        switch (field.getType()) {
                            case 0:
                                myCard.setNoSet(value);
                                break;
                            case 1:
                                myCard.setLabel(value);
                                break;
                            case 2:
                                myCard.setName(value);
                                break;
                            case 3:
                                myCard.setSurname(value);
                                break;
                            case 4:
                                myCard.setMobilePhone(value);
                                break;
                            case 5:
                                myCard.setPhone(value);
                                break;
                            case 6:
                                myCard.setEmail(value);
                                break;
                            case 7:
                                myCard.setWeb(value);
                                break;
                            case 8:
                                myCard.setSkype(value);
                                break;
                            case 9:
                                myCard.setFax(value);
                                break;
                            case 10:
                                myCard.setTwitter(value);
                                break;
                            case 11:
                                myCard.setCompany(value);
                                break;
                            case 12:
                                myCard.setCompanyAdress(value);
                                break;
                            case 13:
                                myCard.setTitle(value);
                                break;
                            case 14:
                                myCard.setPosition(value);
                                break;
                            case 15:
                                myCard.setFacebook(value);
                                break;
                            case 16:
                                myCard.setAddress(value);
                                break;
                            case 17:
                                myCard.setOther(value);
                                break;
                            case 18:
                                myCard.setLinkedin(value);
                                break;
                            case 19:
                                myCard.setGoogle(value);
                                break;
                            case 20:
                                myCard.setVkontakte(value);
                                break;
                            case 21:
                                myCard.setDraugiem(value);
                                break;
                        }
                    }
                }
                myCard.setFields(fields);
                myCard.setAddresses(addresses);
            }
            // The array's own objects are added, changed in place, so the caller's array and the
            // returned list share the same instances.
            parsedClientList.add(myCard);
        }

        return parsedClientList;
    }

    /**
     * parseCardFields - parse fields to Card object
     * @param cardTo cardTo -  Card obj
     * @return - parsed card
     */
    public static Card parseCardFields(Card cardTo){
        List<Addresses> addresses;
        String allEmails = "";
        String allPhones = "";
        // This is the contact parsing of saveContactToDB applied to one Card with no database
        // writes. cardTo must be non-null, and its fields and addresses lists must exist.
        List<FieldContact> fields = cardTo.getFields();
        //addresses handler
        addresses = cardTo.getAddresses();
        for (Addresses address : addresses) {
            // Addresses only get their parent ID here; none of them is saved.
            address.setParentId(cardTo.getID());
        }
        //fields handler
        for (FieldContact field : fields) {
            field.setParentId(cardTo.getID());
            String value;
            // 0 - notSet, 1 - label, 2 - name, 3 - surname, 4 - mobilePhone, 5 - phone, 6 - email,
            // 7 - Web, 8 - Skype, 9 - Fax, 10 - Twitter, 11 - company, 12 - companyAdress,
            // 13 - title, 14 - position, 15 - facebook, 16 - adress 17 - other 18 - Linkedin,
            // 19 - GooglePlus, 20 - VK, 21 - Draugiem
            if (field != null){
                value = field.getValue();
                switch (field.getType()){
                    case 0:
                        cardTo.setNoSet(value);
                        break;
                    case 1:
                        cardTo.setLabel(value);
                        break;
                    case 2:
                        cardTo.setName(value);
                        break;
                    case 3:
                        cardTo.setSurname(value);
                        break;
                    case 4:
                        // Phones are joined with "|" as in the saving methods: mobile "111" then
                        // phone "222" give "111|222", while mobilePhone and phone each keep their
                        // own last value.
                        if (!allPhones.equals("")){
                            allPhones += "|" + value;
                        }else {
                            allPhones = value;
                        }
                        cardTo.setMobilePhone(value);
                        break;
                    case 5:
                        if (!allPhones.equals("")){
                            allPhones += "|" + value;
                        }else {
                            allPhones = value;
                        }
                        cardTo.setPhone(value);
                        break;
                    case 6:
                        if (!allEmails.equals("")){
                            allEmails += "|" + value;
                        }else {
                            allEmails = value;
                        }
                        cardTo.setEmail(value);
                        break;
                    case 7:
                        cardTo.setWeb(value);
                        break;
                    case 8:
                        cardTo.setSkype(value);
                        break;
                    case 9:
                        cardTo.setFax(value);
                        break;
                    case 10:
                        cardTo.setTwitter(value);
                        break;
                    case 11:
                        cardTo.setCompany(value);
                        break;
                    case 12:
                        cardTo.setCompanyAdress(value);
                        break;
                    case 13:
                        cardTo.setTitle(value);
                        break;
                    case 14:
                        cardTo.setPosition(value);
                        break;
                    case 15:
                        cardTo.setFacebook(value);
                        break;
                    case 16:
                        cardTo.setAddress(value);
                        break;
                    case 17:
                        cardTo.setOther(value);
                        break;
                    case 18:
                        cardTo.setLinkedin(value);
                        break;
                    case 19:
                        cardTo.setGoogle(value);
                        break;
                    case 20:
                        cardTo.setVkontakte(value);
                        break;
                    case 21:
                        cardTo.setDraugiem(value);
                        break;
                }
            }
        }
        // These are set after the loop so every field has been seen. With no phone or email
        // fields, both stay empty strings.
        cardTo.setAllPhones(allPhones);
        cardTo.setAllEmails(allEmails);
        cardTo.setFields(fields);
        cardTo.setAddresses(addresses);
        // The same Card instance that was passed in is returned after being changed in place, not
        // a copy.
        return cardTo;
    }
}
