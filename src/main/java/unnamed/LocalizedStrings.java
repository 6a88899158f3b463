/*
 * Maps fixed English keys to UI text in French or English. The table is chosen once, when the
 * instance is built, from the default locale's display language. getInstance creates one shared
 * instance on first use and reuses it. translate returns the mapped text, or the key itself when
 * no entry exists, so unknown keys show up as given.
 */
package unnamed;

import java.util.HashMap;
import java.util.Locale;

public final class LocalizedStrings {
	
	private static LocalizedStrings instance;
	private HashMap strings;
	
	public LocalizedStrings()
	{
		// getDisplayLanguage names the language in the default locale itself, so a French locale
		// gives "français" and any other language falls to the English table.
		String language = Locale.getDefault().getDisplayLanguage();
		strings = new HashMap();
		
		// compareTo returns 0 only on an exact, case-sensitive match.
		if (language.compareTo("français") == 0)
		{	
			strings.put("Ok", "Ok");
			strings.put("Cancel", "Annuler");
			strings.put("Prev", "Préc");
			strings.put("Next", "Suiv");
			strings.put("Confirmation", "Confirmation");
			strings.put("error", "Erreur");
			strings.put("CameraUnavailable","L'application n'est pas parvenue à accéder à votre caméra");
			strings.put("PhotoPickerTitle", "Scan");
			strings.put("ProcessInProgress", "Traitement de l'image...");
			strings.put("Hold your card here", "Maintenez votre carte à l'interieur du cadre");
			strings.put("manual entry", "Entrée manuelle");
			strings.put("Informations", "Informations");
			strings.put("Expiration date", "Date d'expiration");
			strings.put("Cryptogram", "Cryptogramme");
			strings.put("Number", "Numéro");
			strings.put("Confirm informations", "Valider les informations");
			strings.put("AlertInvalidCardTitle", "Information");
			strings.put("AlertInvalidCardContent", "Le numéro de carte n'est pas valide");
			strings.put("Rescan", "Rescan");
			strings.put("AlertConfirmationTitle", "Informations incorrectes");
			strings.put("AlertDateConfirmationContent", "La date est incorrect");
			strings.put("AlertCryptogramContent", "Vous devez entrer votre cryptogramme");
			// A HashMap keeps the last value put for a key, so AlertInvalidCardTitle resolves to
			// "Paiement" in this table.
			strings.put("AlertInvalidCardTitle", "Paiement");
			strings.put("Confirm payment", "Valider le paiement");
			// The key includes a trailing space, so callers must pass "Price to pay " exactly to
			// get a translation.
			strings.put("Price to pay ", "Paiement de ");
			strings.put("Connection failed", "Une connection internet est nécessaire pour effectuer le scan");
			strings.put("Card not recognized", "La carte n'a pas pu etre reconnue");
			strings.put("SPOrder missing", "Votre transaction n'a pas pu aboutir");
			strings.put("Wrong Token", "Votre token est mauvais");
			strings.put("rescan", "Rescanner");
			strings.put("enter manually", "Entrée manuelle");
			strings.put("Security Message", "Procédé sécurisé. Aucune image ou donnée de carte n'est stockée.");
			strings.put("scanning message", "Scan en cours ...");
			strings.put("Help scan", "Des difficultés pour scanner ? Si la lumière est mauvaise, vous pouvez passer en saisie manuelle.");
		}
		else
		{
			strings.put("Ok", "Ok");
			strings.put("Cancel", "Cancel");
			strings.put("Prev", "Prev");
			strings.put("Next", "Next");
			strings.put("Confirmation", "Confirmation");
			strings.put("error", "Error");
			strings.put("CameraUnavailable","The application couldn't access to your camera");
			strings.put("PhotoPickerTitle", "Scan");
			strings.put("ProcessInProgress", "Process in progress...");
			strings.put("Hold your card here", "Hold your card within the frame");
			strings.put("manual entry", "Manual entry");
			strings.put("Informations", "Informations");
			strings.put("Expiration date", "Expiration date");
			strings.put("Cryptogram", "Cryptogram");
			strings.put("Number", "Number");
			strings.put("Confirm informations", "Confirm informations");
			strings.put("AlertInvalidCardTitle", "Information");
			strings.put("AlertInvalidCardContent", "The credit card number is not valid");
			strings.put("Rescan", "Rescan");
			strings.put("AlertConfirmationTitle", "Invalid informations");
			strings.put("AlertDateConfirmationContent", "The date is not valid");
			strings.put("AlertCryptogramContent", "You have to enter your cryptogram");
			// As in the French table, this later put replaces "Information", so
			// AlertInvalidCardTitle gives "Payment".
			strings.put("AlertInvalidCardTitle", "Payment");
			strings.put("Confirm payment", "Confirm payment");
			strings.put("Price to pay ", "Price to pay ");
			strings.put("Connection failed", "An internet connexion is required for scan");
			strings.put("Card not recognized", "Card couldn't be recognized");
			strings.put("SPOrder missing", "Your transaction couldn't succeed");
			strings.put("Wrong Token", "Your token is wrong");
			strings.put("rescan", "Rescan");
			strings.put("enter manually", "Enter manually");
			strings.put("Security Message", "Secure process. No card picture or data will be stored");
			strings.put("scanning message", "Scanning in progress ...");
			strings.put("Help scan", "Trouble scanning your card ? If light conditions are poor, you can switch to typing mode.");
		}
		
	}
	
	/**
	 * Built on the first call and returned unchanged on each later call.
	 */
	public static LocalizedStrings getInstance()
	{
		if (instance == null)
			instance = new LocalizedStrings();
		return instance;
	}

	public String translate(String str)
	{
		// Example: in English, translate("Wrong Token") gives "Your token is wrong", while
		// translate("xyz") returns "xyz".
		if (strings.get(str) != null)
			return (String)strings.get(str);
		
		return str;
	}
	
}
