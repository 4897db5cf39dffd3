// Cloud code of the Five app on the local Parse Server: the cloud functions the app calls
// (ParseUtils, VerifyNumberFragment, VerifyCodeFragment) and the triggers the app relies on.
// Push payloads carry the keys ConversationBroadcastReceiver reads through ParseData:
// type ("new message" | "user status" | "message read"), senderId, username, message, alert,
// available, messageIds. Channels are "ch" + a user's objectId.
const crypto = require('crypto');

const master = { useMasterKey: true };

// The calling user; the id the app sends (senderId / userID) must be that user.
function caller(req, id) {
  if (!req.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Log in first');
  }
  if (id && id !== req.user.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Not your user id');
  }
  return req.user.id;
}

function phoneOf(req) {
  const phone = req.params.phoneNumber;
  if (typeof phone !== 'string' || !phone.trim()) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'phoneNumber is required');
  }
  return phone.trim();
}

function codesOf(userId, phone) {
  return new Parse.Query('VerificationCode').equalTo('userId', userId).equalTo('phoneNumber', phone);
}

async function push(channels, data) {
  channels = [].concat(channels || []).filter(c => typeof c === 'string' && c);
  if (!channels.length) {
    return false;
  }
  await Parse.Push.send({ channels, data }, master);
  return true;
}

// The SMS gateway is a device: the code is stored (readable with the master key only) and logged.
Parse.Cloud.define('sendVerificationCode', async req => {
  const userId = caller(req, req.params.senderId);
  const phone = phoneOf(req);
  const code = String(crypto.randomInt(1000, 10000));
  await Parse.Object.destroyAll(await codesOf(userId, phone).find(master), master);
  const entry = new Parse.Object('VerificationCode', { userId, phoneNumber: phone, code });
  entry.setACL(new Parse.ACL());
  await entry.save(null, master);
  console.log(`verification code for ${phone} (user ${userId}): ${code}`);
  return phone;
});

Parse.Cloud.define('verifyNumber', async req => {
  const userId = caller(req, req.params.senderId);
  const phone = phoneOf(req);
  const entry = await codesOf(userId, phone).first(master);
  if (!entry || entry.get('code') !== String(req.params.verificationCode || '').trim()) {
    throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'Wrong verification code');
  }
  await entry.destroy(master);
  return true;
});

Parse.Cloud.define('sendPush', async req => {
  const senderId = caller(req, req.params.userID);
  const { channel, alert, message, username } = req.params;
  return push(channel, { type: 'new message', senderId, username, message, alert });
});

Parse.Cloud.define('available', async req => {
  const senderId = caller(req, req.params.userID);
  const available = req.params.available === true || req.params.available === 'true';
  req.user.set('available', available);
  await req.user.save(null, master); // the _User afterSave below updates the UserFriend rows
  await push(req.params.channel, { type: 'user status', senderId, username: req.params.username, available });
  return available;
});

Parse.Cloud.define('messageRead', async req => {
  const senderId = caller(req, req.params.userID);
  const messageIds = [].concat(req.params.messageIds || []);
  return push(req.params.channel, { type: 'message read', senderId, messageIds });
});

// UserFriend "available" mirrors the friend user's "available" (UserFriends reads it; the app
// never writes it): copied onto a new row, and updated whenever the user is saved.
Parse.Cloud.beforeSave('UserFriend', async req => {
  const friend = req.object.get('friend');
  if (!req.original && friend && friend.id) {
    const user = await new Parse.Query(Parse.User).get(friend.id, master);
    req.object.set('available', user.get('available') === true);
  }
});

Parse.Cloud.afterSave(Parse.User, async req => {
  if (!req.object.has('available')) {
    return;
  }
  const available = req.object.get('available') === true;
  const rows = await new Parse.Query('UserFriend')
    .equalTo('friend', req.object)
    .notEqualTo('available', available)
    .find(master);
  rows.forEach(row => row.set('available', available));
  await Parse.Object.saveAll(rows, master);
});

// The app stores a verified number as typed in both phone and phoneRaw, and matches contacts by
// their digits (Friend.setNrTel) against either: phone is kept digits-only whenever it is saved.
Parse.Cloud.beforeSave(Parse.User, req => {
  const phone = req.object.get('phone');
  if (typeof phone === 'string' && /\D/.test(phone)) {
    req.object.set('phone', phone.replace(/\D/g, ''));
  }
});

// Stands in for GCM registration: the app's installations (Parse Android SDK under Robolectric)
// get no deviceToken, and Parse Server pushes only to installations that have one, so an
// installation without a token gets one made from its installationId.
Parse.Cloud.beforeSave(Parse.Installation, req => {
  const installation = req.object;
  if (!installation.get('deviceToken') && installation.get('installationId')) {
    installation.set('deviceToken', 'standin-' + installation.get('installationId'));
    if (!installation.get('pushType')) {
      installation.set('pushType', 'gcm');
    }
  }
});
