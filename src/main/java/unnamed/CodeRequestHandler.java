package unnamed;

public final class CodeRequestHandler extends AbstractReplyHandler {
	
	private static final CodeRequestHandler INSTANCE = new CodeRequestHandler(new InitSessionRouter());
	
	public static CodeRequestHandler getInstance() {
		return INSTANCE;
	}

    private CodeRequestHandler(MessageValidator parms) {
		super(parms);
	}

	@Override
	protected final String getTagName() {
		return "CRQFLTWD";
	}

}
