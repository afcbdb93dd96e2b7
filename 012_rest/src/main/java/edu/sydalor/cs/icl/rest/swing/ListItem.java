package edu.sydalor.cs.icl.rest.swing;

/**
 * One pending request in ListMessageDialog. Equality uses message and tooltip only; the answer is
 * left out. The dialog lists each request by identity, so equal requests are each answered.
 */
class ListItem 
{

	private String message = null;
	private String tooltip = null;
  private boolean answer = false;
  private boolean answered = false;

	public ListItem( String msg, String tip )
	{
		this.message = msg;
		this.tooltip = tip;
	}
  
  public boolean equals( Object obj ){
    if( obj instanceof ListItem )
      return 
      message.equals( ((ListItem)obj).getMessage() ) &&
      tooltip.equals( ((ListItem)obj).getTooltip() );
    else return false;
  }

	public String getMessage() { return message; }
	public String getTooltip() { return tooltip; }
  public boolean isAnswer() { return answer; }
  public boolean isAnswered() { return answered; }
  public void setAnswer( boolean answer ) { this.answer = answer; answered = true; }

}
