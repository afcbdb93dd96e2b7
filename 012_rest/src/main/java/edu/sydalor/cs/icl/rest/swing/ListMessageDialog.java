/*
 * Collects yes/no requests and plain messages from caller threads into one list dialog and blocks
 * each caller until the user answers its entry. getInput and displayMessage wrap the text in a
 * ListItem, add it to the model on the event thread, show the dialog if hidden, then wait on that
 * item's monitor. The button handler sets the answer on each selected item and notifies it; the
 * woken caller removes its item and hides the dialog once the list is empty. Both calls use
 * invokeAndWait, which throws an Error on the event thread, so they must be made from other
 * threads.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;

public class ListMessageDialog extends ReSTDialog 
{
	private JLabel jlblMsg;
	private JLabel jlblPic;
	private JList jlstRequests;
	private JButton jbtnReject;
	private JButton jbtnAccept;
	private JTextArea jtaInfo;
    private JScrollPane jScrollPane1;

  /**
   * Set by displayMessage while it removes its item, so selection events caused by the removal
   * leave the info text and buttons alone.
   */
  boolean accepting = false;
  boolean selecting = false;

  /**
   * Model shared by the JList and the caller threads; it is also the lock that keeps each add or
   * remove together with the button and size checks.
   */
  private DefaultListModel dlm = new DefaultListModel();

  /**
   * Compares by identity, not equals, so two requests with the same message and tooltip remain
   * separate entries.
   */
  private int indexOfSame( Object o ){
    for( int i = 0; i < dlm.size(); i++ ){
      if( dlm.get( i ) == o ) return i;
    }
    return -1;
  }

	public ListMessageDialog( Frame parent, boolean modal )
	{
    super(parent, modal);
		initComponents();
    jlstRequests.setCellRenderer( new ListRenderer() );
    // Enter triggers Accept, answering the selected items.
    getRootPane().setDefaultButton( jbtnAccept );
 	}

  /**
   * Blocks the calling thread until the user selects this request and presses a button; returns
   * true only for Accept.
   */
  public boolean getInput( final String msg, final String tip ){
    
    final ListItem li = new ListItem( msg, tip );
    
    // The lock on dlm keeps the contains check, the add and the button mode together across
    // caller threads. The model and the buttons are only changed on the event thread.
    synchronized( dlm ){					
      if( indexOfSame( li ) < 0 ){
        try{
          SwingUtilities.invokeAndWait(
            new Runnable(){
              public void run(){
                dlm.addElement( li );
                // A request needs both buttons, so the dialog leaves its Ok-only mode.
                if( !jbtnReject.isVisible() ){
                  jbtnAccept.setText("Accept");
                  jbtnReject.setVisible( true );
                }
              }
            });
        }
        catch( Exception e ){}
      }
    }

    // show is queued rather than called, since showing a modal dialog blocks until it is hidden
    // and this thread must go on to wait.
    if( !isVisible() ){
      SwingUtilities.invokeLater(
        new Runnable(){
          public void run(){ 
              show();
          }
        });
    }

    synchronized( li ){
      try{
        // The loop re-checks answered, so a spurious wakeup or a notify that came before the wait
        // does not lose the answer.
        while( !li.isAnswered() ){
          li.wait();
        }
      }
      catch( Exception e ){}
    }

    // Removal runs on the event thread under the model lock, so the size check and hide see the
    // list after this removal.
    synchronized( dlm ){					
      try{
        SwingUtilities.invokeAndWait(
          new Runnable(){
            public void run(){
              int i = indexOfSame( li );
              if( i >= 0 ) dlm.remove( i );
            }
          });
      }
      catch( Exception e ){}
      if( (dlm.size() == 0) &&
          isVisible() ){
          hide();
      }
    }

    return li.isAnswer();

  }
  
  /**
   * Like getInput, but the only button is Ok, unless a request is pending, and the answer is not
   * returned. Its action command
   * "Ok" never sets the answer to true.
   */
  public void displayMessage( final String msg, final String tip ){

    // A fresh item per call, found again later by identity.
    final ListItem li = new ListItem( msg, tip );
    
    synchronized( dlm ){					
      if( indexOfSame( li ) < 0 ){
        try{
          SwingUtilities.invokeAndWait(
            new Runnable(){
              public void run(){
                dlm.addElement( li );
                // Ok alone only while no other item, such as a request, is pending.
                if( jbtnReject.isVisible() && dlm.size() == 1 ){
                  jbtnAccept.setText("Ok");
                  jbtnReject.setVisible( false );
                }
              }
            });
        }
        catch( Exception e ){}
      }
    }

    if( !isVisible() ){
      SwingUtilities.invokeLater(
        new Runnable(){
          public void run(){ 
            try{
              show();
            }
            catch( Exception e ){}
          }
        });
    }
    // Resets the info text after the new message is queued.
    jtaInfo.setText( "Click on an item(s) to modify and mouseover " +
                                                  "for more information." ); 
    
    synchronized( li ){
      try{
        while( !li.isAnswered() ){
          li.wait();
        }
      }
      catch( Exception e ){}
    }

    synchronized( dlm ){					
      accepting = true;
      try{
        SwingUtilities.invokeAndWait(
          new Runnable(){
            public void run(){
              int i = indexOfSame( li );
              if( i >= 0 ) dlm.remove( i );
            }
          });
      }
      catch( Exception e ){}
      accepting = false;
      if( (dlm.size() == 0) &&
          isVisible() ){
          hide();
      }
    }
  }
 
	/**
	 * Lays out a question icon at top left, the request list filling the rest of the top row, and
	 * below them a row with the wrapping info text and the two buttons.
	 */
	private void initComponents()//GEN-BEGIN:initComponents
	{
		java.awt.GridBagConstraints gridBagConstraints;

		jlblMsg = new javax.swing.JLabel();
		jlblPic = new javax.swing.JLabel();
		JScrollPane jScrollPane = new javax.swing.JScrollPane();
		jlstRequests = new javax.swing.JList(dlm);
		JPanel jPanel1 = new javax.swing.JPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
        jtaInfo = new javax.swing.JTextArea();
		jbtnAccept = new javax.swing.JButton();
		jbtnReject = new javax.swing.JButton();

        jlblMsg.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		jlblMsg.setText("Click on an item(s) to modify and mouseover "+
                                        "for more information.");
		getContentPane().setLayout(new java.awt.GridBagLayout());

		// Closing the window does nothing, so waiting callers are released only through the
		// buttons.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		jlblPic.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 0, 0);
		getContentPane().add(jlblPic, gridBagConstraints);

		jlstRequests.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				jlstValueChanged(evt);
			}
		});

		jScrollPane.setViewportView(jlstRequests);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 2);
		getContentPane().add(jScrollPane, gridBagConstraints);

		jPanel1.setLayout(new java.awt.GridBagLayout());
		jPanel1.setOpaque(false);
        jtaInfo.setLineWrap(true);
        jtaInfo.setRows(1);
        jtaInfo.setTabSize(4);
        jtaInfo.setText("Click on an item(s) to modify and mouseover "+
                                        "for more information.");
        jtaInfo.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jtaInfo);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		jPanel1.add(jScrollPane1, gridBagConstraints);

		jbtnAccept.setText("Accept");
		jbtnAccept.setMargin(new java.awt.Insets(2, 7, 2, 7));
		jbtnAccept.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbtnActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		jPanel1.add(jbtnAccept, gridBagConstraints);

		jbtnReject.setText("Reject");
		jbtnReject.setMargin(new java.awt.Insets(2, 7, 2, 7));
		jbtnReject.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbtnActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		jPanel1.add(jbtnReject, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 2, 2, 2);
		getContentPane().add(jPanel1, gridBagConstraints);

		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 400x300 dialog: on a 1920x1080 screen it sits at (760,390).
        setBounds((screenSize.width-400)/2, (screenSize.height-300)/2, 400, 300);

	}//GEN-END:initComponents

/**
 * Lists the message and tooltip of each selected item; a tooltip that getInput wrapped in
 * "<html><body><pre>" ... "</pre></body></html>" is shown without that wrapper.
 */
private void jlstValueChanged(ListSelectionEvent event)//GEN-FIRST:event_jlstValueChanged
{//GEN-HEADEREND:event_jlstValueChanged
  Object[] selObjs = jlstRequests.getSelectedValues();
  
  if( (selObjs != null) &&
      !accepting ){    
    int num = selObjs.length;
    
    // Cleared when something is selected, otherwise the hint text comes back.
    if( num > 0 ) jtaInfo.setText( "" );
    else jtaInfo.setText( "Click on an item(s) to modify and mouseover " +
                                                  "for more information." );      
    for( int i = 0; i < selObjs.length; i++ ){
      ListItem li = (ListItem)selObjs[i];
      String tip = li.getTooltip();
      // 17 and 20 are the lengths of "<html><body><pre>" and "</pre></body></html>", so the
      // substring keeps only the text between them.
      jtaInfo.append( li.getMessage() + System.getProperty("line.separator") + 
                    (tip.startsWith("<html><body><pre>") ? tip.substring(17, tip.length()-20) : tip) + 
                    System.getProperty("line.separator") );
    }
    // Scrolls the info back to its first line.
    jtaInfo.setCaretPosition( 0 );
    // The buttons work only with a selection, since they answer the selected items.
    jbtnAccept.setEnabled( num > 0 );
    jbtnReject.setEnabled( num > 0 );
  }
}//GEN-LAST:event_jlstValueChanged

/**
 * The action command defaults to the button text, so only "Accept" counts as yes; "Reject" and
 * "Ok" both set false. Each selected item is marked answered, then notified under its own monitor
 * as wait and notifyAll require, waking the thread blocked in getInput or displayMessage.
 */
private void jbtnActionPerformed(ActionEvent event)//GEN-FIRST:event_jbtnActionPerformed
{//GEN-HEADEREND:event_jbtnActionPerformed
  boolean accept = event.getActionCommand().equalsIgnoreCase("Accept");
  Object[] selObjs = jlstRequests.getSelectedValues();
  
  for( int i = 0; i < selObjs.length; i++ ){
    ListItem li = (ListItem)selObjs[i];
    li.setAnswer( accept );
    synchronized( li ){
      li.notifyAll();
    }
  }
}//GEN-LAST:event_jbtnActionPerformed

}
