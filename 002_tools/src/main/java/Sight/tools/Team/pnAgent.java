package Sight.tools.Team;

import Sight.Agents.Agent;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** The page of one robot in the team: its name and settings (the robot's public fields). */
public class pnAgent extends JPanel implements ActionListener {
  /** the robot whose results this one gets (the initiator for the first ones) */
  public pnAgent Boss = null;
  public boolean isNextToInitiator = false;
  Agent agent;
  transient pnTeam team;
  String agentClassLocation;
  JTextField name = new JTextField();
  /** setting field name -> its text */
  Map<String, JTextField> settings = new LinkedHashMap<String, JTextField>();
  JPanel fields = new JPanel(new GridLayout(0, 2, 5, 2));

  public pnAgent() {
    super(new BorderLayout());
    add(fields, BorderLayout.NORTH);
    JButton remove = new JButton("remove");
    remove.addActionListener(this);
    JPanel south = new JPanel();
    south.add(remove);
    add(south, BorderLayout.SOUTH);
  }

  /** the public, non-static, non-final fields of the robot */
  public static List<Field> parameters(Object agent) {
    List<Field> r = new ArrayList<Field>();
    for (Field f : agent.getClass().getFields()) {
      int m = f.getModifiers();
      if (!Modifier.isStatic(m) && !Modifier.isFinal(m)) r.add(f);
    }
    return r;
  }

  public void setAgent(Agent a) {
    agent = a;
    fields.removeAll();
    settings.clear();
    fields.add(new JLabel("Robot"));
    fields.add(new JLabel(a.getAgentName()));
    fields.add(new JLabel("Name"));
    fields.add(name);
    for (Field f : parameters(a)) {
      JTextField t = new JTextField();
      try {
        t.setText(String.valueOf(f.get(a)));
      }
      catch (Exception e) {}
      settings.put(f.getName(), t);
      fields.add(new JLabel(f.getName()));
      fields.add(t);
    }
  }

  public Agent getAgent() {
    return agent;
  }

  /** the text of each setting, by field name */
  public Map<String, String> getSettings() {
    Map<String, String> r = new LinkedHashMap<String, String>();
    for (Map.Entry<String, JTextField> e : settings.entrySet()) r.put(e.getKey(), e.getValue().getText());
    return r;
  }

  public void setTeam(pnTeam t) {
    team = t;
  }

  public void setAgentInstanceName(String n) {
    name.setText(n);
  }

  public String getAgentInstanceName() {
    return name.getText().trim();
  }

  public void setAgentClassLocation(String location) {
    agentClassLocation = location;
  }

  /** false for the robots whose result is a report only */
  public boolean providesStandardResult() {
    return !(agent instanceof impl.manipulators.alarmBell);
  }

  /** the remove button */
  public void actionPerformed(ActionEvent e) {
    team.agentRemoved(this);
  }

  public String toString() {
    return getAgentInstanceName();
  }
}
