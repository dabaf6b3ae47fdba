/*
 * Looks up a language record for a validated session and replies with a copy of the request,
 * adding a clone of the record when one is found.
 */
package unnamed;

public class LanguageLookupHandler extends AbstractCommandHandler {

	public LanguageLookupHandler(MessageValidator config) {
		super(config);
	}

	@Override
	public final void handle(final ClientSession connection, final Object message) {		
		
		Message xml = (Message) message;
		AbstractSession localContext = this.validator.resolveUser(connection, xml);
		if (localContext == null){return;}
		
		Message answer = xml.clone();
		Message field = LanguageLookupHandler.lookupRecord(xml, localContext);
		if (field != null){
			answer.addChild(field.clone());
		}
		localContext.trySend(answer);
	}

	public static Message lookupRecord(final Message xml, final AbstractSession localContext) {
		// ndn has no null check, so the request must carry this parameter.
		String ndn = xml.getParam("ndn").getContent();
		String lang = "";
		if (xml.getParam("n") != null){
			lang = xml.getParam("n").getContent();
		}
		// 得到默認語言
		if (lang.length() == 0){
			lang = localContext.getContext().getClientConfigLoader().getDefaultLanguage();
			if (lang.equals("*")){
				if (xml.getParam("dn") != null){
					lang = xml.getParam("dn").getContent();
				}else{
					lang = "en";
				}
			}
		}
		// 提取module的內容【xxx】，返回記錄
		return localContext.getContext().getLanguageManager().loadLanguage(ndn, lang, true);
	}

	
}
